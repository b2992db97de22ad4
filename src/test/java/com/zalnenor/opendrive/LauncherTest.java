/*
 * Starts EntryActivity in two states of the shared entry data. With nothing stored, the welcome
 * screen stays with its login and sign-up buttons, and the login form opens and backs out again.
 * With a session from a real login to the drive server, the activity finishes during setup and
 * MainActivity shows the root listing.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.util.App;

import host.drive.DriveServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher shows the welcome screen, or goes on to the main screen with a stored login. */
public class LauncherTest extends AppTestBase {

    @Test
    public void launcherShowsWelcomeWithItsTwoButtons() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.welcome_login_button).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.welcome_signup_button).getVisibility());
        assertTrue(visibleTexts(entry).containsAll(java.util.Arrays.asList(
                context.getString(R.string.login), context.getString(R.string.sign_up))));
        // With nothing stored the launcher must stay open, since finishing here means it went on
        // to the main screen.
        assertTrue(!entry.isFinishing());
        entry.findViewById(R.id.welcome_login_button).performClick();
        waitFor("login form", () -> entry.findViewById(R.id.login_email) != null);
        // The login form sets the action bar title, and Back to the welcome screen leaves it empty
        // again.
        assertEquals(context.getString(R.string.login), String.valueOf(entry.getSupportActionBar().getTitle()));
        entry.onBackPressed();
        waitFor("welcome again", () -> entry.findViewById(R.id.welcome_login_button) != null);
        assertTrue(android.text.TextUtils.isEmpty(entry.getSupportActionBar().getTitle()));
    }

    @Test
    public void storedLoginGoesStraightToTheMainListing() throws Exception {
        // The session is stored before the activity is built, so setup already sees a logged-in
        // user.
        App.get().entryData().setLoginResponse(ProxyService.login(LoginRequest.newBuilder()
                .withEmail(DriveServer.SEED_EMAIL).withPassword(DriveServer.SEED_PASSWORD).build()).execute().body());
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // The launcher finishes during setup itself. The test then follows it to the main screen
        // with startNext.
        assertTrue(entry.isFinishing());
        MainActivity main = startNext(entry, MainActivity.class);
        waitFor("root listing", () -> visibleTexts(main).containsAll(java.util.Arrays.asList("Documents", "Music")));
        assertEquals(FragmentFileSystemListing.ROOT_FOLDER_NAME, String.valueOf(main.getSupportActionBar().getTitle()));
    }

}
