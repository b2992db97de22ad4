/*
 * Checks, against the test server and the stub documents provider, how the main listing downloads
 * and previews files. The flows covered are choosing a downloads destination, saving a file into a
 * created document, and showing text inline. They also cover handing a PDF to the PDF view and
 * offering another app for an unknown type. Two timing cases are checked too: waiting for another
 * download of the same file, and leaving the preview while its file is still being written. Server
 * bytes come from UploadJobTest's static helpers, and the two EventBus subscribers fill
 * downloadLog for the save test.
 */
package com.zalnenor.opendrive;

import static com.zalnenor.opendrive.UploadJobTest.download;
import static com.zalnenor.opendrive.UploadJobTest.serverFile;
import static com.zalnenor.opendrive.UploadJobTest.startedActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.zalnenor.opendrive.events.EventDownloadProgress;
import com.zalnenor.opendrive.events.EventStartFileDownload;
import com.zalnenor.opendrive.fragments.main.PreviewFragment;
import com.zalnenor.opendrive.network.UploadRulesTest;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.files.FileHelper;

import host.storage.StubDocumentsProvider;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Downloads destination, download and preview, from the main listing. */
public class DownloadPreviewJobTest extends AppTestBase {

    private MainActivity main;
    /**
     * Filled only while the test is registered on the bus, which only the save test does.
     */
    private final List<String> downloadLog = new ArrayList<>();

    @Test
    public void tapWithoutDestinationAsksForAFolderThenOpensTheParkedFile() {
        main = startLoggedIn();
        clickRow(main, "readme.txt");
        // With no destination chosen yet, a tap on a file shows this dialog instead of opening a
        // preview.
        assertEquals(context.getString(R.string.select_downloads_destination), latestDialog().getTitleView().getText().toString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();

        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The stub builds the picker's result for its Downloads folder, which receiveResult then
        // delivers as the system would.
        Intent picked = StubDocumentsProvider.pickTree("Downloads");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);

        // The pick is kept as a persisted grant, so the destination survives across launches.
        assertEquals(picked.getData(), context.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(new java.io.File(StubDocumentsProvider.root(), "Downloads/" + subfolder()).isDirectory());
        // The file tapped before the pick is opened once the destination exists.
        Intent preview = startedActivity(main);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("readme.txt", ((File) preview.getParcelableExtra(PreviewFragment.ARGS_FILE)).getName());
    }

    @Test
    public void downloadSavesTheServersBytesIntoTheChosenDocument() throws Exception {
        main = startLoggedIn();
        App.get().bus().register(this);
        // Option 3 is download.
        chooseOption(main, "archive.bin", 3);

        // The save picker may start only after posted work runs, so it is waited for.
        waitFor("save picker", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent save = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertEquals("archive.bin", save.getStringExtra(Intent.EXTRA_TITLE));
        // The stub creates the document named by the title inside its Saved folder and returns it
        // as the result.
        shadowOf(main).receiveResult(save, Activity.RESULT_OK, StubDocumentsProvider.createDocument(save, "Saved"));

        // Traced through the two subscribers: the main activity already holds its download request
        // when the start event arrives, progress is posted at 0 and then 100, and at 100 the
        // request has been cleared.
        assertEquals(List.of("started, call kept", "progress 0", "progress 100, call dropped"), downloadLog);
        // The saved bytes are compared with a fresh download from the server, not with a fixed
        // value.
        assertArrayEquals(download(serverFile("archive.bin").getFileId()),
                Files.readAllBytes(new java.io.File(StubDocumentsProvider.root(), "Saved/archive.bin").toPath()));
        assertEquals("File downloaded successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textUnderTheLimitIsDownloadedIntoTheDestinationAndShownInline() throws Exception {
        PreviewActivity preview = openPreview("readme.txt");
        TextView text = preview.findViewById(R.id.txtFileView);
        // The download runs on another thread, so the text view is polled until it fills.
        waitFor("text shown", () -> text.getText().length() > 0);
        String served = new String(served(preview));
        assertEquals(served, text.getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.txtFileScrollView).getVisibility());
        assertEquals("readme.txt", preview.getSupportActionBar().getTitle().toString());
        // The inline preview also leaves its copy in the destination subfolder, byte for byte what
        // the server sent.
        assertEquals(served, new String(Files.readAllBytes(new java.io.File(StubDocumentsProvider.root(),
                "Downloads/" + subfolder() + "/readme.txt").toPath())));
    }

    /** A preview opened while the listing's download runs shows, once that ends, the file found meanwhile. */
    @Test
    public void previewWaitingForAnotherDownloadShowsTheFileFoundWhenItEnds() throws Exception {
        main = startLoggedIn();
        chooseDestination();
        // Fetched before the gate is set, so this direct download is not held.
        byte[] served = download(serverFile("readme.txt").getFileId());
        UploadRulesTest.Proxy proxy = new UploadRulesTest.Proxy(server.url());
        proxy.gate("/download/");
        // The listing's download of the same file starts first, so the preview opened next is told
        // another download is in progress.
        chooseOption(main, "readme.txt", 3);
        PreviewActivity preview = preview("readme.txt");
        assertTrue(preview.getIntent().getBooleanExtra(PreviewFragment.ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS, false));
        waitFor("the other download under way", () -> proxy.held);

        // Written by the test rather than by the held download; the text shown later proves the
        // preview reads what is in the destination when the other download ends.
        Files.write(new java.io.File(StubDocumentsProvider.root(), "Downloads/" + subfolder() + "/readme.txt").toPath(), served);
        proxy.open();
        TextView text = preview.findViewById(R.id.txtFileView);
        waitFor("text shown", () -> text.getText().length() > 0);
        assertEquals(new String(served), text.getText().toString());
    }

    /** Leaving while the body is written: what the download posts back finds no screen to change. */
    @Test
    public void leavingThePreviewWhileTheTextIsWrittenIsSafe() throws Exception {
        main = startLoggedIn();
        chooseDestination();
        clickRow(main, "readme.txt");
        // The controller is kept so the activity can be stopped and destroyed later in the test.
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, startedActivity(main)).setup();
        byte[] served = served(controller.get());
        java.io.File written = new java.io.File(StubDocumentsProvider.root(), "Downloads/" + subfolder() + "/readme.txt");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        // Runs main-thread tasks one at a time and checks after each, so the activity is torn down
        // as soon as the copy matches, before the remaining posted work has run; when nothing is
        // queued it sleeps, since the copy happens on another thread.
        while (!Arrays.equals(served, written.exists() ? Files.readAllBytes(written.toPath()) : null)) {
            assertTrue("timed out waiting for the copy", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        // Destroyed before the download's posted results are delivered.
        controller.pause().stop().destroy();
        // The pause gives background work time to post its results, and idle then delivers them to
        // the destroyed activity; the test passes if none of this throws and the file stays
        // intact.
        Thread.sleep(300);
        looper.idle();
        assertArrayEquals(served, Files.readAllBytes(written.toPath()));
    }

    @Test
    public void unknownTypeShowsNoPreviewThenATapDownloadsAndOffersAnotherApp() throws Exception {
        PreviewActivity preview = openPreview("archive.bin");
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_nopreview).getVisibility());
        // A type the app cannot preview gets the generic extension icon.
        assertEquals(R.drawable.ic_ext_generic, shadowOf(((ImageView) preview.findViewById(R.id.nopreview_imageview))
                .getDrawable()).getCreatedFromResId());
        assertTrue(visibleTexts(preview).stream().anyMatch(t -> t.contains("archive.bin")));

        preview.findViewById(R.id.preview_nopreview).performClick();
        Intent chooser = startedActivity(preview);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's URI reads back the server's bytes, so the tap downloaded the file
        // before offering it to another app.
        assertArrayEquals(served(preview), readAll(view.getData()));
    }

    @Test
    public void pdfIsDownloadedAndHandedToThePdfViewWhoseNativeRendererCannotLoadHere() throws Exception {
        main = startLoggedIn();
        chooseDestination();
        clickRow(main, "Documents");
        // manual.pdf sits inside Documents, so the folder's listing must arrive before its row can
        // be tapped.
        waitFor("Documents listed", () -> UploadJobTest.listed(main).contains("manual.pdf"));
        PreviewActivity preview = preview("manual.pdf");

        waitFor("pdf view shown", () -> preview.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
        // The PDF is downloaded into the destination subfolder before it is handed to the view.
        assertArrayEquals(served(preview),
                Files.readAllBytes(new java.io.File(StubDocumentsProvider.root(), "Downloads/" + subfolder() + "/manual.pdf").toPath()));
        // The view opens the document and hands it to pdfium, whose JNI library is not on the JVM.
        waitFor("the view's load error", () -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log ->
                log.msg.equals("load pdf error") && log.throwable instanceof UnsatisfiedLinkError
                        && log.throwable.getMessage().contains("nativeOpenDocument")));
    }

    /** The name of the subfolder the app keeps in the chosen destination. */
    private String subfolder() {
        // The subfolder the app creates inside the chosen destination; tests build expected paths
        // from it.
        return FileHelper.with(context).getLatestDefaultSubdirectory().getName();
    }

    /** With a destination already chosen, a tap on a root row opens the preview screen. */
    private PreviewActivity openPreview(String name) {
        main = startLoggedIn();
        chooseDestination();
        return preview(name);
    }

    private void chooseDestination() {
        // Takes the grant directly, so these tests skip the dialog and picker that the first test
        // goes through.
        context.getContentResolver().takePersistableUriPermission(StubDocumentsProvider.pickTree("Downloads").getData(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private PreviewActivity preview(String name) {
        clickRow(main, name);
        return Robolectric.buildActivity(PreviewActivity.class, startedActivity(main)).setup().get();
    }

    /** The bytes the server holds for the previewed file. */
    private static byte[] served(PreviewActivity preview) throws Exception {
        // The file id comes from the File parcelled into the preview's intent.
        return download(((File) preview.getIntent().getParcelableExtra(PreviewFragment.ARGS_FILE)).getFileId());
    }

    private byte[] readAll(Uri uri) throws Exception {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            return in.readAllBytes();
        }
    }

    @Subscribe
    public void onEvent(EventStartFileDownload event) {
        // Records whether the main activity holds a download request when the start event arrives.
        downloadLog.add("started, call " + (main.getDownloadRequest() != null ? "kept" : "missing"));
    }

    @Subscribe
    public void onEvent(EventDownloadProgress event) {
        // Only the final progress event also records the request's state, giving entries like
        // "progress 100, call dropped".
        downloadLog.add("progress " + event.getProgress()
                + (event.getProgress() == 100 ? ", call " + (main.getDownloadRequest() == null ? "dropped" : "kept") : ""));
    }
}
