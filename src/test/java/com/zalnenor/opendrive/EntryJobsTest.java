/*
 * Drives the entry screens against the test drive server. The cases are login validation and
 * errors, the second factor with SMS and code, password reset, sign-up validation in order, and a
 * session ended on the server while the app is open. Each case starts at the launcher, uses the
 * server's seed or second-factor accounts, and reads results from dialogs, toasts, the stored
 * login response and the next started activity. openFromWelcome and openCodeScreen bring a fresh
 * EntryActivity to the needed screen, type fills a field, and dismissDialog reads and closes the
 * dialog on screen.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.util.App;

import host.drive.DriveServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Log in, second factor, forgot password, sign up, session expired. */
public class EntryJobsTest extends AppTestBase {

    @Test
    public void logInShowsValidationThenServerErrorThenOpensMain() {
        EntryActivity entry = openFromWelcome(R.id.welcome_login_button, R.id.login_email);
        // With both fields empty the dialog is read at once, with no waiting, so this check needs
        // no server reply.
        entry.findViewById(R.id.login_button).performClick();
        assertEquals(context.getString(R.string.email_password_invalid), dismissDialog());

        type(entry, R.id.login_email, DriveServer.SEED_EMAIL);
        type(entry, R.id.login_password, "wrong-password");
        entry.findViewById(R.id.login_button).performClick();
        // The spinner shows while the request is in flight, and the later check proves the error
        // reply hides it again.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.entry_progress).getVisibility());
        waitFor("error dialog", () -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(View.GONE, entry.findViewById(R.id.entry_progress).getVisibility());
        assertEquals("Incorrect username or password", dismissDialog());
        // A rejected login stores no session.
        assertFalse(App.get().entryData().isLoggedIn());

        type(entry, R.id.login_password, DriveServer.SEED_PASSWORD);
        entry.findViewById(R.id.login_button).performClick();
        MainActivity main = startNext(entry, MainActivity.class);
        // On success the entry activity finishes, so Back does not return to the login form.
        assertTrue(entry.isFinishing());
        assertEquals(DriveServer.SEED_EMAIL, App.get().entryData().getLoginResponse().getUserName());
        waitFor("root listing", () -> visibleTexts(main).contains("Documents"));
    }

    @Test
    public void secondFactorSendsSmsRejectsWrongCodeAndAcceptsRightOne() {
        EntryActivity entry = openCodeScreen();
        assertEquals(context.getString(R.string.authorize), String.valueOf(entry.getSupportActionBar().getTitle()));

        // Asks the server to send the code by SMS; the toast names the account's phone.
        entry.findViewById(R.id.auth_sms_text).performClick();
        waitFor("sms toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.token_sent_sms, DriveServer.TWOFA_PHONE), ShadowToast.getTextOfLatestToast());

        type(entry, R.id.auth_code, "000000");
        entry.findViewById(R.id.auth_button).performClick();
        waitFor("error dialog", () -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("Invalid authentication code", dismissDialog());
        // A wrong code leaves the user logged out, and the same screen accepts a second try.
        assertFalse(App.get().entryData().isLoggedIn());

        type(entry, R.id.auth_code, DriveServer.TWOFA_CODE);
        entry.findViewById(R.id.auth_button).performClick();
        MainActivity main = startNext(entry, MainActivity.class);
        assertEquals(DriveServer.TWOFA_EMAIL, App.get().entryData().getLoginResponse().getUserName());
        waitFor("listing of the second account", () -> visibleTexts(main).contains("welcome.txt"));
    }

    @Test
    public void smsReplyArrivingAfterTheCodeScreenWasLeftIsDropped() {
        EntryActivity entry = openCodeScreen();

        // The request is left in flight while Back returns to the login form.
        entry.findViewById(R.id.auth_sms_text).performClick();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.entry_progress).getVisibility());
        entry.onBackPressed();
        assertTrue(entry.findViewById(R.id.login_email) != null);
        // The reply still hides the spinner, but no toast follows, because the code screen it
        // belonged to is gone.
        waitFor("sms reply", () -> entry.findViewById(R.id.entry_progress).getVisibility() == View.GONE);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordAsksTheEmailAndSendsIt() {
        EntryActivity entry = openFromWelcome(R.id.welcome_login_button, R.id.login_email);
        entry.findViewById(R.id.login_forgot_passwor_text).performClick();
        MaterialDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.reset_password), dialog.getTitleView().getText().toString());
        // Fills the dialog's own input and presses Send, the path that reaches
        // ResetPasswordDialog's listener.
        dialog.getInputEditText().setText(DriveServer.SEED_EMAIL);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.receive_email_new_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpReportsEachMissingFieldInOrderThenCreatesAndLogsIn() {
        EntryActivity entry = openFromWelcome(R.id.welcome_signup_button, R.id.signup_email);
        assertEquals(context.getString(R.string.sign_up), String.valueOf(entry.getSupportActionBar().getTitle()));
        // Each round clicks Sign up, expects the first problem still left, then fixes that field.
        // Traced: names first, then "new.user" passes the empty-email check, a password, then
        // "pass-999" gives a mismatch and is replaced by "pass-123", and only then is "new.user"
        // rejected and replaced by a full address.
        int[] fields = {R.id.signup_first_name, R.id.signup_last_name, R.id.signup_email, R.id.signup_password,
                R.id.signup_verify_password, R.id.signup_verify_password, R.id.signup_email};
        String[] values = {"Ada", "Lovelace", "new.user", "pass-123", "pass-999", "pass-123", "new.user@example.com"};
        int[] messages = {R.string.firstname_invalid, R.string.lastname_invalid, R.string.email_invalid,
                R.string.password_invalid, R.string.verify_password_invalid, R.string.password_mismatch,
                R.string.email_mismatch};
        for (int i = 0; i < fields.length; i++) {
            entry.findViewById(R.id.signup_button).performClick();
            assertEquals(context.getString(messages[i]), dismissDialog());
            type(entry, fields[i], values[i]);
        }
        // All fields now pass, so this click creates the account and logs in.
        entry.findViewById(R.id.signup_button).performClick();
        MainActivity main = startNext(entry, MainActivity.class);
        assertEquals(context.getString(R.string.signup_successfull), ShadowToast.getTextOfLatestToast());
        assertEquals("new.user@example.com", App.get().entryData().getLoginResponse().getUserName());
        // The new account has an empty root, shown as the empty-folder text.
        waitFor("empty root", () -> visibleTexts(main).contains(context.getString(R.string.empty_folder)));
    }

    @Test
    public void expiredSessionShowsTheDialogWhoseLoginRestartsAtWelcome() throws Exception {
        MainActivity main = startLoggedIn();
        String sessionId = App.get().entryData().getLoginResponse().getSessionID();
        // Logs the session out behind the app's back with a direct POST, so the app still believes
        // it is logged in.
        HttpURLConnection logout = (HttpURLConnection) new URL(server.url()
                + "api/v1/session/logout.json?session_id=" + sessionId).openConnection();
        logout.setRequestMethod("POST");
        assertEquals(200, logout.getResponseCode());

        // The next request made with the old session is refused, which brings up the unauthorized
        // dialog.
        clickRow(main, "Documents");
        waitFor("unauthorized dialog", () -> latestDialog() != null && latestDialog().isShowing());
        MaterialDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.unauthorized_access), dialog.getTitleView().getText().toString());
        // The dialog is built on the main activity, so its button can finish that screen.
        assertEquals(main, dialog.getBuilder().getContext());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Pressing Login clears the stored session, finishes main and starts the entry activity at
        // welcome, where Sign up is visible.
        assertFalse(App.get().entryData().isLoggedIn());
        assertTrue(main.isFinishing());
        EntryActivity entry = startNext(main, EntryActivity.class);
        assertTrue(visibleTexts(entry).contains(context.getString(R.string.sign_up)));
    }

    /** Launcher > welcome > the button, until the view of the next screen is there. */
    private static EntryActivity openFromWelcome(int button, int viewOfNext) {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        entry.findViewById(button).performClick();
        // The next screen appears only after posted work runs, so its view is waited for.
        waitFor("next entry screen", () -> entry.findViewById(viewOfNext) != null);
        return entry;
    }

    /** Launcher > welcome > login with the second-factor account, until the code screen is there. */
    private static EntryActivity openCodeScreen() {
        EntryActivity entry = openFromWelcome(R.id.welcome_login_button, R.id.login_email);
        type(entry, R.id.login_email, DriveServer.TWOFA_EMAIL);
        type(entry, R.id.login_password, DriveServer.TWOFA_PASSWORD);
        entry.findViewById(R.id.login_button).performClick();
        // This account's login answers with a request for a code, so the code field appears
        // instead of the main screen.
        waitFor("code screen", () -> entry.findViewById(R.id.auth_code) != null);
        return entry;
    }

    private static void type(EntryActivity entry, int id, String text) {
        ((EditText) entry.findViewById(id)).setText(text);
    }

    /** The text of the dialog on screen; it is closed with its OK button. */
    private static String dismissDialog() {
        MaterialDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        String text = dialog.getContentView().getText().toString();
        // The OK button closes the dialog; idling runs the dismissal so the next dialog read is a
        // new one.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return text;
    }
}
