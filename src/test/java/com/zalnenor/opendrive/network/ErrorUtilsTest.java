/*
 * Checks how ErrorUtils turns an error body or a Throwable into one user-facing string. It also
 * checks that ParentCallback hands an error page it cannot parse to onRequestError with a null
 * error object.
 */
package com.zalnenor.opendrive.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalnenor.opendrive.AppTestBase;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

/** ErrorUtils and ParentCallback: the server's message, the code when there is none, a body that is not JSON, failures. */
public class ErrorUtilsTest extends AppTestBase {

    @Test
    public void errorBodiesAndFailuresBecomeText() {
        MediaType json = MediaType.parse("application/json");
        assertEquals("Incorrect username or password", ErrorUtils.parseError(ResponseBody.create(json,
                "{\"error\":{\"code\":400,\"message\":\"Incorrect username or password\"}}")));
        // An empty server message falls back to the prefix plus the numeric code, here 500.
        assertEquals("Unknown error. 500", ErrorUtils.parseError(ResponseBody.create(json,
                "{\"error\":{\"code\":500,\"message\":\"\"}}")));
        // A body that is not JSON, or JSON without an error object as in the next assertion, is
        // echoed whole after the prefix.
        assertEquals("Unknown error. <html>Bad gateway</html>",
                ErrorUtils.parseError(ResponseBody.create(MediaType.parse("text/html"), "<html>Bad gateway</html>")));
        assertEquals("Unknown error. {}", ErrorUtils.parseError(ResponseBody.create(json, "{}")));

        // With a network present, a Throwable gives its simple class name, a blank line, then its
        // message; a null Throwable leaves only the prefix.
        assertEquals("Unknown error. IOException\n\nConnection reset", ErrorUtils.parseError(new IOException("Connection reset")));
        assertEquals("Unknown error.", ErrorUtils.parseError((Throwable) null));
        // Removing the active network makes the same IOException produce the connectivity message
        // instead of the exception text.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Please check your internet connection.", ErrorUtils.parseError(new IOException("Connection reset")));
    }

    @Test
    public void parentCallbackHandsAnErrorPageOnAsNoErrorObject() {
        List<RootObject> errors = new ArrayList<>();
        new ParentCallback<Object>() {
            @Override public void onRequestError(RootObject error, Throwable throwable) { errors.add(error); }
            @Override public void onRequestSuccess(String response) { }
            @Override public void onRequestFail(Throwable throwable) { }
        }.onResponse(null, Response.error(502, ResponseBody.create(MediaType.parse("text/html"), "<html>Bad gateway</html>")));
        // A 502 with an HTML body reaches onRequestError exactly once, with null in place of a
        // parsed RootObject, instead of going to onRequestFail.
        assertEquals(Collections.singletonList(null), errors);
    }
}
