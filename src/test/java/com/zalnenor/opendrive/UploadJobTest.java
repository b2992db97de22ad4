/*
 * Robolectric tests run the main screen's floating-menu uploads end to end against the test
 * server: picked files, gallery images and camera photos. Each test presses a menu item and
 * answers the started picker or camera with content written under the stub documents provider's
 * root or to the given output URI. It then polls with waitFor until the listing shows the upload.
 * serverFile and download fetch the server's root listing and file bytes through ProxyService, so
 * uploaded content is compared byte for byte. One test also drains the foreground-service intents
 * that the upload work sends, to check its notifications.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.material.snackbar.Snackbar;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingRequest;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.util.App;

import host.drive.DriveServer;
import host.storage.StubDocumentsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/** The floating menu's upload file / gallery / camera send files up through UploadWorker. */
public class UploadJobTest extends AppTestBase {

    @Test
    public void uploadFileSendsTwoPickedFilesThatListAndDownloadUnchangedThenPreview() throws Exception {
        MainActivity main = startLoggedIn();
        // Holds a persisted read and write grant on a picked "Downloads" tree while the upload
        // runs.
        context.getContentResolver().takePersistableUriPermission(StubDocumentsProvider.pickTree("Downloads").getData(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // A fixed seed makes the random content the same on every run. The size is chosen so the
        // upload reports intermediate progress, such as the 50% text asserted below.
        byte[] big = new byte[1_200_000];
        new Random(7).nextBytes(big);

        main.findViewById(R.id.fam_upload_file).performClick();
        pick(main, StubDocumentsProvider.openDocuments(storageFile("big.bin", big),
                storageFile("small.txt", "ten bytes!".getBytes())));

        waitFor("both uploads listed", () -> listed(main).contains("big.bin") && listed(main).contains("small.txt"));
        // A row's text starts with the short size and " ·", for example the short form of
        // 1,200,000 bytes, which is about 1.2 MB.
        assertTrue(listed(main).stream().anyMatch(t -> t.startsWith(Formatter.formatShortFileSize(main, big.length) + " ·")));
        assertArrayEquals(big, download(serverFile("big.bin").getFileId()));
        assertArrayEquals("ten bytes!".getBytes(), download(serverFile("small.txt").getFileId()));

        // setForegroundAsync reaches the test WorkManager's Processor, which sends its foreground
        // service one intent per update; run as the system would, the service posts the notification.
        // The worker ends on its own poll, which may come after the listing has reloaded.
        List<Intent> updates = new ArrayList<>();
        // Each poll drains every service intent started so far, and stops once the last one
        // drained is the stop action.
        waitFor("the foreground service stopped", () -> {
            for (Intent i; (i = shadowOf((Application) context).getNextStartedService()) != null; ) {
                updates.add(i);
            }
            return !updates.isEmpty() && "ACTION_STOP_FOREGROUND".equals(updates.get(updates.size() - 1).getAction());
        });
        assertEquals("ACTION_START_FOREGROUND", updates.get(0).getAction());
        // Keeps only the intents that carry a notification and takes each one's body text.
        List<String> texts = updates.stream().filter(i -> i.hasExtra("KEY_NOTIFICATION")).map(i -> String.valueOf(((Notification)
                i.getParcelableExtra("KEY_NOTIFICATION")).extras.getCharSequence(Notification.EXTRA_TEXT))).collect(Collectors.toList());
        assertTrue(texts.toString(), texts.containsAll(List.of("Starting upload 1 of 2", "Uploading 1 of 2: 50% big.bin", "Starting upload 2 of 2")));
        // Starting the service with the first intent makes it post its foreground notification,
        // whose title and icon are checked.
        SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class, updates.get(0)).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Uploading files", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.brand_logo, shown.getSmallIcon().getResId());

        // The picked documents' read grants stay persisted; the snackbar's Open still previews.
        waitFor("File uploaded snackbar", () -> visibleTexts(main).contains("File uploaded"));
        clickText(main, "Open");
        // The preview is built from the intent that Open started.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, startedActivity(main)).setup().get();
        TextView text = preview.findViewById(R.id.txtFileView);
        // The preview shows the file's text followed by a trailing newline.
        waitFor("text shown", () -> "ten bytes!\n".contentEquals(text.getText()));
    }

    @Test
    public void galleryImageUploadsAndTheSnackbarOpensItsPreview() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.fam_new_photo_gallery).performClick();
        // Four bytes of PNG header are enough for an image named holiday.png.
        pick(main, StubDocumentsProvider.openDocuments(storageFile("holiday.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'})));

        waitFor("upload listed", () -> listed(main).contains("holiday.png"));
        waitFor("File uploaded snackbar", () -> visibleTexts(main).contains("File uploaded"));
        clickText(main, "Open");
        Intent gallery = startedActivity(main);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is opened for the server's id of the uploaded file.
        assertEquals(serverFile("holiday.png").getFileId(), gallery.getStringExtra("ARGS_FILE_ID"));
    }

    @Test
    public void uploadNoticeQueuedBehindAnotherStillShowsAfterAGarbageCollection() throws Exception {
        MainActivity main = startLoggedIn();
        // Showing a long snackbar first makes the upload notice queue behind it.
        Snackbar earlier = Snackbar.make(main.findViewById(R.id.main_coordinator_layout), "Earlier notice", Snackbar.LENGTH_LONG);
        earlier.show();
        waitFor("earlier notice shown", earlier::isShown);
        main.findViewById(R.id.fam_new_photo_gallery).performClick();
        pick(main, StubDocumentsProvider.openDocuments(storageFile("holiday.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'})));

        // The task that lists the upload queues its notice behind the earlier one, which is still
        // up; the snackbar library holds a queued bar only weakly until the earlier one is gone.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time, with short sleeps while idle so background threads can post.
        // The loop stops as soon as the row is listed, while the earlier bar is still up, and
        // fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!listed(main).contains("holiday.png")) {
            assertTrue("timed out waiting for upload listed", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // Collecting garbage now clears any weakly held bar, yet the notice must still appear.
        System.gc();
        waitFor("File uploaded snackbar", () -> visibleTexts(main).contains("File uploaded"));
    }

    @Test
    public void cameraPhotoWrittenToTheProvidedOutputUploads() throws Exception {
        MainActivity main = startLoggedIn();
        // With the camera permission granted, the menu item launches the capture intent directly.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.fam_new_photo_camera).performClick();

        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI belongs to the app's own provider authority, the package name plus
        // ".provider".
        assertEquals(context.getPackageName() + ".provider", output.getAuthority());
        // Writes the photo bytes as a camera app would before returning.
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write("camera jpeg".getBytes());
        }
        // The result carries no data, so the app must read the photo from the URI it supplied.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        // The uploaded file takes its name from the output URI's last path segment.
        String name = output.getLastPathSegment();
        waitFor("photo listed", () -> listed(main).contains(name));
        assertArrayEquals("camera jpeg".getBytes(), download(serverFile(name).getFileId()));
    }

    @Test
    public void cameraPhotoUploadsFromTheGivenOutputAfterTheScreenWasRecreated() throws Exception {
        // A stored login: the launcher goes straight to the main screen, held here to be recreated.
        App.get().entryData().setLoginResponse(ProxyService.login(LoginRequest.newBuilder()
                .withEmail(DriveServer.SEED_EMAIL).withPassword(DriveServer.SEED_PASSWORD).build()).execute().body());
        // With a login stored, EntryActivity starts MainActivity at once. That intent is reused to
        // build and later rebuild the main screen.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent mainIntent = startedActivity(entry);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        waitFor("root listing", () -> visibleTexts(controller.get()).contains("Documents"));
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        controller.get().findViewById(R.id.fam_new_photo_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The screen is destroyed behind the camera and made anew from its saved state.
        Bundle state = new Bundle();
        // Saves the state and tears the screen down while the camera is open.
        controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, mainIntent).setup(state).get();
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write("camera jpeg".getBytes());
        }
        // The result is delivered, with the original request code, to the new instance. That
        // instance must recover the output URI from the saved state.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        String name = output.getLastPathSegment();
        waitFor("photo listed", () -> listed(recreated).contains(name));
        assertArrayEquals("camera jpeg".getBytes(), download(serverFile(name).getFileId()));
    }

    /** The listing's texts once laid out (the paused looper runs no layout pass of its own). */
    public static List<String> listed(Activity activity) {
        View list = activity.findViewById(R.id.filesystem_listing_recyclerview);
        // A fixed 1080 by 1920 layout binds the listing's rows before their texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return visibleTexts(activity);
    }

    public static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches, and throws when none is found.
        found.get(0).performClick();
    }

    public static Intent startedActivity(Activity activity) {
        // Waits until some activity has been started, then takes its intent off the started list.
        waitFor("an activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the picker just started, taking it off the started list too, as the system would. */
    public static void pick(Activity activity, Intent result) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker intent must also be on the plain started list. Taking it off there keeps it
        // from being returned by a later startedActivity call.
        assertEquals(picker, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    public static java.io.File storageFile(String name, byte[] data) throws Exception {
        // Writes the bytes under the stub provider's root, where the picker answers point.
        java.io.File file = new java.io.File(StubDocumentsProvider.root(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    public static File serverFile(String name) throws Exception {
        // Lists folder "0" with last request time "0" and scans it by name, failing when the file
        // is not there.
        for (File file : ProxyService.getFolderListing(FolderListingRequest.newBuilder().withFolderId("0")
                .withSessionId(session()).withLastRequestTime("0").build()).execute().body().getFiles()) {
            if (file.getName().equals(name)) {
                return file;
            }
        }
        throw new AssertionError("not on the server: " + name);
    }

    public static byte[] download(String fileId) throws Exception {
        return ProxyService.downloadFile(DownloadFileRequest.newBuilder().withFileId(fileId)
                .withSessionId(session()).build()).execute().body().bytes();
    }

    private static String session() {
        return App.get().entryData().getLoginResponse().getSessionID();
    }
}
