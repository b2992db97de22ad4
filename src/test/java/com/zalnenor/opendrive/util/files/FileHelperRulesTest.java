/*
 * Checks FileHelper and FileProvider rules on files in the documents tree and in app storage. The
 * rules cover matching an existing file in a chosen folder, refusing names that resolve outside a
 * target folder, reading a file name from a Content-Disposition value, and routing activity
 * results by request code to the FileResult listener. Private helpers are reached by reflection,
 * so renaming them or changing their parameter types breaks these tests.
 */
package com.zalnenor.opendrive.util.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.zalnenor.opendrive.AppTestBase;

import host.storage.StubDocumentsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The file rules download, preview and the downloads destination rest on. */
public class FileHelperRulesTest extends AppTestBase {

    @Test
    public void findFileInDirectoryMatchesNameTypeAndSizeOrAnEmptyFile() throws Exception {
        // Before any default folder has been chosen, the lookup finds nothing.
        assertNull(FileHelper.with(context).findFileInDefaultDirectory("a.txt", "text/plain", 5));
        File dir = new File(StubDocumentsProvider.root(), "Dest");
        Intent tree = StubDocumentsProvider.pickTree("Dest");
        // Files are written straight into the disk folder behind the picked tree, without going
        // through the helper.
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes());
        Files.write(new File(dir, "empty.txt").toPath(), new byte[0]);
        DocumentFile folder = DocumentFile.fromTreeUri(context, tree.getData());
        FileHelper helper = FileHelper.with(context);

        Uri a = helper.findFileInDirectory("a.txt", "text/plain", 5, folder);
        assertEquals("a.txt", DocumentFile.fromSingleUri(context, a).getName());
        // A null type skips the type check. Otherwise size, type and name must all match, and the
        // name comparison is case-sensitive.
        assertEquals(a, helper.findFileInDirectory("a.txt", null, 5, folder));
        assertNull(helper.findFileInDirectory("a.txt", "text/plain", 6, folder));
        assertNull(helper.findFileInDirectory("a.txt", "application/pdf", 5, folder));
        assertNull(helper.findFileInDirectory("A.txt", "text/plain", 5, folder));
        // A zero-length file matches whatever size is asked, here 1234.
        assertEquals("empty.txt", DocumentFile.fromSingleUri(context,
                helper.findFileInDirectory("empty.txt", "text/plain", 1234, folder)).getName());
    }

    @Test
    public void namesThatLeaveTheTargetFolderAreRejected() throws Exception {
        File base = context.getExternalFilesDir(null);
        Method resolve = FileHelper.class.getDeclaredMethod("resolveFileInDirectory", File.class, String.class);
        resolve.setAccessible(true);
        assertEquals(new File(base, "a.txt"), resolve.invoke(null, base, "a.txt"));
        // A name with .. that stays inside the folder is accepted and returned as given, not
        // normalized.
        assertEquals(new File(base, "sub/../b.txt"), resolve.invoke(null, base, "sub/../b.txt"));
        assertNull(resolve.invoke(null, base, "../a.txt"));
        // A sibling whose name is the base folder's name plus 2 is rejected, so a plain string
        // prefix test would not satisfy this case.
        assertNull(resolve.invoke(null, base, "../" + base.getName() + "2/a.txt"));
        // An empty name, which resolves to the folder itself, is rejected.
        assertNull(resolve.invoke(null, base, ""));

        FileProvider provider = FileProvider.with(context);
        Method inside = FileProvider.class.getDeclaredMethod("isInsideDownloadFolder", File.class);
        inside.setAccessible(true);
        // The download-folder check applies the same rules to paths built by getFilePath.
        assertEquals(true, inside.invoke(provider, new File(provider.getFilePath("a.txt"))));
        assertEquals(false, inside.invoke(provider, new File(provider.getFilePath("../a.txt"))));
        assertEquals(false, inside.invoke(provider, new File(provider.getFilePath("../"
                + new File(provider.getExternalDirectoryPath()).getName() + "x/a.txt"))));
        assertEquals(false, inside.invoke(provider, new File(provider.getFilePath(""))));
    }

    @Test
    public void contentDispositionYieldsTheExtendedFileName() throws Exception {
        Method parse = FileHelper.class.getDeclaredMethod("parseTextSubstring", String.class, String.class);
        parse.setAccessible(true);
        // The marker is the extended filename parameter with a UTF-8 charset and an empty
        // language.
        String marker = "filename*=UTF-8''";
        assertEquals("report.pdf", parse.invoke(null, "attachment; filename*=UTF-8''report.pdf", marker));
        // Surrounding quotes and trailing spaces are removed, while percent escapes are kept as
        // they are.
        assertEquals("my%20notes.txt", parse.invoke(null, "attachment; filename*=UTF-8''\"my%20notes.txt\" ", marker));
        // Without the marker, and for a null header, the result is an empty string rather than
        // null.
        assertEquals("", parse.invoke(null, "attachment; filename=\"a.txt\"", marker));
        assertEquals("", parse.invoke(null, null, marker));
    }

    @Test
    public void activityResultsAreRoutedByRequestCode() throws Exception {
        List<String> results = new ArrayList<>();
        FileHelper helper = FileHelper.with(context);
        helper.setFileResultListener(new FileHelper.FileResult() {
            @Override public void onSuccess() { results.add("saved"); }
            @Override public void onFailure() { results.add("failed"); }
            @Override public void onFileSelected(Uri uri) { results.add("file " + uri.getLastPathSegment()); }
            @Override public void onFolderSelected(Uri uri) { results.add("folder " + uri.getLastPathSegment()); }
            @Override public void onDefaultFolderSelected(Uri uri) { results.add("destination " + uri.getLastPathSegment()); }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File temp = new File(context.getCacheDir(), "copy.bin");
        Files.write(temp.toPath(), new byte[]{1, 2, 3});
        // saveFileToExtStorage starts a create-document request on the activity. Its intent is
        // answered twice, and the second document, named copy (1).bin on disk, is deleted so that
        // its result points at nothing.
        helper.saveFileToExtStorage(activity, temp);
        Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent created = StubDocumentsProvider.createDocument(save, "Saved");
        Intent gone = StubDocumentsProvider.createDocument(save, "Saved");
        new File(StubDocumentsProvider.root(), "Saved/copy (1).bin").delete();
        Intent picked = new Intent().setData(Uri.parse("content://x/y"));

        // Expected outcomes in call order: the missing document fails; the existing one receives
        // the three bytes and succeeds; a canceled save fails; open-file and open-folder pass the
        // URI on; the default folder is reported; the canceled default-folder pick and the unknown
        // code 4242 add nothing.
        helper.onActivityResult(context, FileHelper.CREATE_FILE_REQUEST_CODE, Activity.RESULT_OK, gone);
        helper.onActivityResult(context, FileHelper.CREATE_FILE_REQUEST_CODE, Activity.RESULT_OK, created);
        helper.onActivityResult(context, FileHelper.CREATE_FILE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        helper.onActivityResult(context, FileHelper.OPEN_FILE_REQUEST_CODE, Activity.RESULT_OK, picked);
        helper.onActivityResult(context, FileHelper.OPEN_DIRECTORY_REQUEST_CODE, Activity.RESULT_OK, picked);
        helper.onActivityResult(context, FileHelper.SELECT_DEFAULT_DIRECTORY, Activity.RESULT_OK, StubDocumentsProvider.pickTree("New"));
        helper.onActivityResult(context, FileHelper.SELECT_DEFAULT_DIRECTORY, Activity.RESULT_CANCELED, null);
        helper.onActivityResult(context, 4242, Activity.RESULT_OK, picked);

        assertEquals(List.of("failed", "saved", "failed", "file y", "folder y", "destination root/New"), results);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(StubDocumentsProvider.root(), "Saved/copy.bin").toPath()));
        // Exactly one persisted URI permission is held afterwards, and the last chosen default
        // folder is remembered.
        assertEquals(1, context.getContentResolver().getPersistedUriPermissions().size());
        assertEquals(StubDocumentsProvider.pickTree("New").getData(), helper.getLatestDefaultDirectory());
    }
}
