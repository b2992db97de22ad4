/*
 * Turns a failed call's error body or exception into a message for the user.
 * parseError(ResponseBody) reads the body once, parses it with Gson into RootObject and prefers
 * the server's own message. If reading fails it falls back to parseError(Throwable); if the text
 * cannot be parsed it falls back to parseErrorGeneric with the raw body. parseError(Throwable)
 * checks isConnected first, so an offline device gets a connection hint instead of the exception
 * details.
 */
package com.zalnenor.opendrive.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ErrorUtils {

    public static String parseError(ResponseBody responseBody) {
        String result = null;
        String errorBodyString = null;

        try {
            // string() consumes the body, so the text is kept in errorBodyString for the fallbacks
            // below.
            errorBodyString = responseBody.string();
            RootObject rootObject = new Gson().fromJson(errorBodyString, RootObject.class);

            // An invalid message falls back to the unknown-error text followed by the server's
            // error code.
            if (Helper.checkIfStringIsValid(rootObject.getError().getMessage())) {
                result = rootObject.getError().getMessage();
            } else {
                result = App.get().getString(R.string.error_unknown)
                        + " " + rootObject.getError().getCode();
            }

        } catch (IOException e) {
            // Reading failed, so there is no body text; a null cause yields only the unknown-error
            // text.
            result = parseError(e.getCause());
        } catch (JsonSyntaxException e) {
            result = parseErrorGeneric(errorBodyString);
        } catch (IllegalStateException e) {
            result = parseErrorGeneric(errorBodyString);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached, for example, when rootObject or its error is null; errorBodyString is null
            // only if string() itself threw.
            if (errorBodyString != null) {
                result = parseErrorGeneric(errorBodyString);
            } else {
                result = parseError(e.getCause());
            }
        }

        return result;
    }

    public static String parseError(Throwable throwable) {
        String result = null;

        if (throwable != null) {

            if (!isConnected()) {
                result = "Please check your internet connection.";
            } else {
                result = App.get().getString(R.string.error_unknown)
                        + " " + throwable.getClass().getSimpleName()
                        + "\n\n" + throwable.getMessage();
            }

        } else {
            result = App.get().getString(R.string.error_unknown);
        }

        return result;
    }

    public static String parseErrorGeneric(String errorBodyString) {
        return App.get().getString(R.string.error_unknown) + " " + errorBodyString;
    }

    /**
     * False when there is no active network; otherwise true for a network that is connected or
     * still connecting.
     */
    private static boolean isConnected() {
        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager)
                App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            result = activeNetwork.isConnectedOrConnecting();
        }

        return result;
    }

}
