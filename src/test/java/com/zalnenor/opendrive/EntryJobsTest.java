package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import host.drive.DriveServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EntryJobsTest extends AppTestBase {

    @Test
    public void startShowsWelcomeThenLoginOpensMainListing() {
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        EntryActivity entry = controller.get();
        waitFor("welcome", () -> entry.findViewById(R.id.welcome_login_button) != null);
        entry.findViewById(R.id.welcome_login_button).performClick();
        waitFor("login form", () -> entry.findViewById(R.id.login_email) != null);
        ((EditText) entry.findViewById(R.id.login_email)).setText(DriveServer.SEED_EMAIL);
        ((EditText) entry.findViewById(R.id.login_password)).setText(DriveServer.SEED_PASSWORD);
        entry.findViewById(R.id.login_button).performClick();
        waitFor("main screen", () -> shadowOf(entry).getNextStartedActivity() != null || entry.isFinishing());
        Intent next = shadowOf(entry).peekNextStartedActivity();
        System.out.println("started " + next);
        assertTrue(entry.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("listing", () -> visibleTexts(main).contains("Documents"));
        System.out.println(visibleTexts(main));
    }
}
