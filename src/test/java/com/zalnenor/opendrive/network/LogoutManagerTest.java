/*
 * Logs in against the test drive server, then starts LogoutManager builds with different
 * callbacks. It checks both the local login state and whether the server still accepts the old
 * session. Each start completes asynchronously, so every case waits on a condition before
 * asserting.
 */
package com.zalnenor.opendrive.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.util.App;

import host.drive.DriveServer;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** LogoutManager: clear-cache only when that is the only callback; otherwise the logout, even with no callback or no server. */
public class LogoutManagerTest extends AppTestBase {

    @Test
    public void clearCacheOnlyOrLogout() throws Exception {
        String sessionId = logIn();
        List<String> calls = new ArrayList<>();
        // With only a clear-cache callback the manager just clears: the user stays logged in and
        // the old session still answers 200.
        LogoutManager.newBuilder().withContext(context).withClearCacheCallback(() -> calls.add("cleared")).build().start();
        waitFor("cache cleared", () -> calls.size() == 1);
        assertTrue(App.get().entryData().isLoggedIn());
        assertEquals(200, infoStatus(sessionId));

        // Adding a logout callback makes it a real logout. The list grows by one entry, "logout",
        // so the clear-cache callback is not called here, and 401 shows the server dropped the
        // session.
        LogoutManager.newBuilder().withContext(context).withClearCacheCallback(() -> calls.add("cleared"))
                .withLogoutCallback(() -> calls.add("logout")).build().start();
        waitFor("logged out", () -> calls.size() == 2);
        assertEquals("logout", calls.get(1));
        assertFalse(App.get().entryData().isLoggedIn());
        assertEquals(401, infoStatus(sessionId));

        sessionId = logIn();
        // With no callbacks at all it still logs out, so the local flag is the only thing to wait
        // on.
        LogoutManager.newBuilder().withContext(context).build().start();
        waitFor("logged out with no callback", () -> !App.get().entryData().isLoggedIn());
        assertEquals(401, infoStatus(sessionId));

        logIn();
        // Port 1 on loopback refuses connections, so the server call fails, yet the local login is
        // still cleared and the callback still runs.
        System.setProperty(NetworkCore.API_URL_PROPERTY, "http://127.0.0.1:1/");
        LogoutManager.newBuilder().withContext(context).withLogoutCallback(() -> calls.add("logout")).build().start();
        waitFor("logged out without a server", () -> calls.size() == 3);
        assertFalse(App.get().entryData().isLoggedIn());
    }

    private static String logIn() throws Exception {
        App.get().entryData().setLoginResponse(ProxyService.login(LoginRequest.newBuilder()
                .withEmail(DriveServer.SEED_EMAIL).withPassword(DriveServer.SEED_PASSWORD).build()).execute().body());
        return App.get().entryData().getLoginResponse().getSessionID();
    }

    /**
     * Asks the server directly, outside the app's network stack, whether the session id is valid:
     * 200 while it is, 401 after a logout.
     */
    private int infoStatus(String sessionId) throws Exception {
        return ((HttpURLConnection) new URL(server.url() + "api/v1/users/info.json/" + sessionId).openConnection())
                .getResponseCode();
    }
}
