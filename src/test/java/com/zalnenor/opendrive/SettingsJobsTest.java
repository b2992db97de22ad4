/*
 * Robolectric tests drive the settings screen and the drawer's logout against the test server,
 * checking both what the screen shows and what the server says about the session. Each test starts
 * logged in and opens settings through the drawer with openSettings. clickSetting then acts on a
 * row found by its title text, after forcing a layout of the list. Dialogs are answered through
 * latestDialog, and the main looper is idled or polled with waitFor so that queued work is done
 * before anything is asserted. info asks the server directly with a session id, so the session's
 * state is checked apart from the app.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.files.FileHelper;

import host.drive.DriveServer;
import host.storage.StubDocumentsProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings: account info, delete offline files, downloads destination and log out. */
public class SettingsJobsTest extends AppTestBase {

    @Test
    public void settingsShowAccountInfoAndVersion() throws Exception {
        SettingsActivity settings = openSettings(startLoggedIn());
        // The expected storage figure comes from the server's own info JSON, where StorageUsed is
        // a quoted digit string. Here it is read with a regex and then formatted with
        // Formatter.formatFileSize, as the settings row must show it.
        Matcher used = Pattern.compile("\"StorageUsed\"\\s*:\\s*\"(\\d+)\"").matcher(
                new String(info(sessionId()).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(used.find());
        assertEquals("Settings", String.valueOf(settings.getSupportActionBar().getTitle()));
        // A hidden progress bar means the account data has finished loading.
        assertEquals(View.GONE, settings.findViewById(R.id.progress_bar).getVisibility());
        // The list is laid out first so that every row is bound before its texts are collected.
        layoutList(settings);
        List<String> texts = visibleTexts(settings);
        assertTrue(texts.contains(DriveServer.SEED_EMAIL));
        assertTrue(texts.contains(context.getString(R.string.app_name) + " Basic"));
        assertTrue(texts.contains(Formatter.formatFileSize(context, Long.parseLong(used.group(1)))));
        // The version row is the version format string filled with "1.0-1".
        assertTrue(texts.contains(context.getString(R.string.version, "1.0-1")));
    }

    @Test
    public void deleteOfflineFilesClearsTheCacheAndStays() throws Exception {
        SettingsActivity settings = openSettings(startLoggedIn());
        // Any file in the cache directory must be removed by the delete action.
        File cached = new File(context.getCacheDir(), "offline.bin");
        assertTrue(cached.createNewFile());
        clickSetting(settings, R.string.delete_offline_files);
        // Confirming replaces the question with a progress dialog, which is captured next and
        // watched until it closes.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = latestDialog();
        waitFor("cache cleared", () -> !progress.isShowing());
        assertFalse(cached.exists());
        // Deleting offline files keeps the screen open and the login intact. The server's 200
        // shows the session still lives.
        assertFalse(settings.isFinishing());
        assertTrue(App.get().entryData().isLoggedIn());
        assertEquals(200, info(sessionId()).getResponseCode());
    }

    @Test
    public void downloadsDestinationIsPickedAndKept() {
        File subfolder = pickDestination(openSettings(startLoggedIn()));
        assertTrue(subfolder.isDirectory());
        // Download holds exactly one entry, the app's subfolder, so picking the destination makes
        // no second folder.
        assertEquals(1, subfolder.getParentFile().list().length);
    }

    @Test
    public void logOutFromTheDrawerEndsTheSessionAndRestarts() throws Exception {
        MainActivity main = startLoggedIn();
        String sessionId = sessionId();
        main.findViewById(R.id.drawer_item_logout).performClick();
        // Advancing the paused main looper's clock by 300 ms lets tasks posted with a delay after
        // the drawer click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Are you sure you want to log out?", latestDialog().getContentView().getText().toString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Declining the file deletion still ends the session, as the server's 401 for the old id
        // then shows.
        answerDeleteQuestion(DialogAction.NEGATIVE);
        assertEquals(401, info(sessionId).getResponseCode());
        assertFalse(App.get().entryData().isLoggedIn());
        assertTrue(main.isFinishing());
        startNext(main, EntryActivity.class).findViewById(R.id.welcome_login_button);
    }

    @Test
    public void logOutFromSettingsDeletesFilesAndRestarts() throws Exception {
        SettingsActivity settings = openSettings(startLoggedIn());
        // A file in the picked destination's subfolder must be gone once the logout is answered
        // with yes.
        File downloaded = new File(pickDestination(settings), "notes.txt");
        assertTrue(downloaded.createNewFile());
        String sessionId = sessionId();
        clickSetting(settings, R.string.log_out);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        answerDeleteQuestion(DialogAction.POSITIVE);
        assertEquals(401, info(sessionId).getResponseCode());
        assertFalse(App.get().entryData().isLoggedIn());
        assertTrue(settings.isFinishing());
        assertFalse(downloaded.exists());
        // Logging out also releases the persisted grant on the picked downloads tree.
        assertTrue(context.getContentResolver().getPersistedUriPermissions().isEmpty());
        EntryActivity entry = startNext(settings, EntryActivity.class);
        assertTrue(visibleTexts(entry).contains(context.getString(R.string.sign_up)));
    }

    /** Drawer > Settings, until the account rows are there. */
    private SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.drawer_item_settings).performClick();
        // Runs the delayed work from the drawer click so that the settings activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        // Rows are ready once the seed account's email is visible.
        waitFor("account rows", () -> visibleTexts(settings).contains(DriveServer.SEED_EMAIL));
        return settings;
    }

    /**
     * Settings > downloads destination; the picker hands back the folder "Download". Returns the
     * app's subfolder there, as FileHelper keeps it (asked twice: the same folder).
     */
    private File pickDestination(SettingsActivity settings) {
        clickSetting(settings, R.string.change_downloads_destination);
        // The settings screen must have started a document-tree picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // Feeds back the stub provider's "Download" tree as the picker's answer.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, StubDocumentsProvider.pickTree("Download"));
        DocumentFile subfolder = FileHelper.with(context).getLatestDefaultSubdirectory();
        // Asking twice and comparing URIs shows that the helper returns the kept folder rather
        // than making a new one.
        assertEquals(subfolder.getUri(), FileHelper.with(context).getLatestDefaultSubdirectory().getUri());
        // Maps the subfolder to a plain File under the stub provider's root, so tests can use
        // java.io on it.
        return new File(StubDocumentsProvider.root(), "Download/" + subfolder.getName());
    }

    /** Lays the whole list out, as on a tall screen. */
    private static RecyclerView layoutList(SettingsActivity settings) {
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        // An exact 1080 by 4000 size gives the RecyclerView room to bind its rows at once. The
        // list is returned for clickSetting to walk.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private void clickSetting(SettingsActivity settings, int title) {
        RecyclerView list = layoutList(settings);
        // Walks the laid-out rows and compares each row's settings_title text with the wanted
        // string.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (context.getString(title).equals(((TextView) row.findViewById(R.id.settings_title)).getText().toString())) {
                row.performClick();
                // Idles the main looper so the work posted by the click runs before the caller
                // looks for dialogs.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the title's text when no laid-out row carries it.
        throw new AssertionError("no setting " + context.getString(title));
    }

    /** Waits for the "delete files?" question after the logout and answers it. */
    private void answerDeleteQuestion(DialogAction answer) {
        String question = context.getString(R.string.do_you_wish_to_delete_files);
        // Checks the content as well as isShowing, since the latest dialog may still be the logout
        // confirmation until the question replaces it.
        waitFor("delete question", () -> latestDialog().isShowing()
                && question.equals(latestDialog().getContentView().getText().toString()));
        latestDialog().getActionButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sessionId() {
        return App.get().entryData().getLoginResponse().getSessionID();
    }

    /** The server's account info for this session, asked past the app. */
    private HttpURLConnection info(String sessionId) throws Exception {
        // Uses HttpURLConnection past the app's own client. The request goes out when the caller
        // reads the response code or stream: 200 while the session lives, 401 after logout.
        return (HttpURLConnection) new URL(server.url() + "api/v1/users/info.json/" + sessionId).openConnection();
    }
}
