/*
 * Drives the entry screen under Robolectric against the drive server and checks three things: the
 * login form's field checks, the second-factor path, and the stored login. In the second-factor
 * path the code screen's state is saved, sent through a Parcel and rebuilt before the code is
 * sent. The login form is reached through openLogin, which clicks the welcome button and waits for
 * the email field. The assertions then read the app's shared entry data to tell whether a session
 * was stored.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.zalnenor.opendrive.memory.EntryDataManager;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.util.App;

import host.drive.DriveServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The rules the entry jobs rest on: login validation, the second-factor branch, the stored login. */
public class EntryRulesTest extends AppTestBase {

    @Test
    public void loginValidationNamesTheOneMissingField() {
        // All cases run on one activity, so each case closes its dialog before the next click, and
        // latestDialog then reads that case's new dialog.
        EntryActivity entry = openLogin(Robolectric.buildActivity(EntryActivity.class).setup().get());
        // Each row is email, password and expected message. An empty or spaces-only email gives
        // the email message even though the password is filled. A filled email with a single space
        // as password gives the password message.
        Object[][] cases = {{"", "pw", R.string.email_invalid}, {"   ", "pw", R.string.email_invalid},
                {"a@b.c", " ", R.string.password_invalid}};
        for (Object[] c : cases) {
            ((EditText) entry.findViewById(R.id.login_email)).setText((String) c[0]);
            ((EditText) entry.findViewById(R.id.login_password)).setText((String) c[1]);
            entry.findViewById(R.id.login_button).performClick();
            assertEquals(context.getString((Integer) c[2]), latestDialog().getContentView().getText().toString());
            latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        }
    }

    /** Active2fa "1": nothing is stored until the code; the first answer survives the code screen being rebuilt from a parcel. */
    @Test
    public void secondFactorKeepsTheFirstAnswerAcrossRecreation() {
        ActivityController<EntryActivity> first = Robolectric.buildActivity(EntryActivity.class).setup();
        EntryActivity entry = openLogin(first.get());
        ((EditText) entry.findViewById(R.id.login_email)).setText(DriveServer.TWOFA_EMAIL);
        ((EditText) entry.findViewById(R.id.login_password)).setText(DriveServer.TWOFA_PASSWORD);
        entry.findViewById(R.id.login_button).performClick();
        // The code screen only comes with the second-factor answer, and until the code is accepted
        // no login may be stored.
        waitFor("code screen", () -> entry.findViewById(R.id.auth_code) != null);
        assertFalse(App.get().entryData().isLoggedIn());

        Bundle state = new Bundle();
        // The state is saved and the first activity is torn down. The bundle is then written to a
        // Parcel and read back, so the rebuilt screen has to take the first login answer from the
        // parcel and not from the old objects.
        first.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the test's class loader the restored bundle could not unparcel the app's own
        // Parcelable types.
        restored.setClassLoader(getClass().getClassLoader());
        EntryActivity again = Robolectric.buildActivity(EntryActivity.class).setup(restored).get();

        ((EditText) again.findViewById(R.id.auth_code)).setText(DriveServer.TWOFA_CODE);
        again.findViewById(R.id.auth_button).performClick();
        // Once the code is accepted the main screen starts and the login is stored. It keeps the
        // user name from the first answer, and Active2fa is still 1.
        startNext(again, MainActivity.class);
        LoginResponse stored = App.get().entryData().getLoginResponse();
        assertEquals(DriveServer.TWOFA_EMAIL, stored.getUserName());
        assertEquals("1", stored.getActive2fa());
    }

    @Test
    public void storedLoginIsReadBackAndCleared() throws Exception {
        EntryDataManager data = App.get().entryData();
        // An empty store answers with a response whose session id is null, not with a null
        // response.
        assertFalse(data.isLoggedIn());
        assertNull(data.getLoginResponse().getSessionID());
        LoginResponse response = ProxyService.login(LoginRequest.newBuilder()
                .withEmail(DriveServer.SEED_EMAIL).withPassword(DriveServer.SEED_PASSWORD).build()).execute().body();
        data.setLoginResponse(response);
        // A second manager built on the same context must read what the first one stored, so the
        // login lives in storage and not only in the first object.
        EntryDataManager afterRestart = new EntryDataManager(context);
        assertTrue(afterRestart.isLoggedIn());
        assertEquals(response.getSessionID(), afterRestart.getLoginResponse().getSessionID());
        assertEquals(DriveServer.SEED_EMAIL, afterRestart.getLoginResponse().getUserName());
        assertEquals("0", afterRestart.getLoginResponse().getActive2fa());
        // Clearing through the first manager is seen by the second one, because both read the same
        // storage.
        data.clearData();
        assertFalse(afterRestart.isLoggedIn());
        assertNull(afterRestart.getLoginResponse().getSessionID());
    }

    private static EntryActivity openLogin(EntryActivity entry) {
        // Returns the same activity only after the login form has appeared, so callers can fill
        // its fields at once.
        entry.findViewById(R.id.welcome_login_button).performClick();
        waitFor("login form", () -> entry.findViewById(R.id.login_email) != null);
        return entry;
    }
}
