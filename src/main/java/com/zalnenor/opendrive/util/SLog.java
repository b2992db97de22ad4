/*
 * Debug logging facade whose d overloads all end in empty bodies, so d, logAllExtras and logList
 * write nothing. LogD holds the chunked writer to android.util.Log, and DEV_MODE is a constant
 * flag.
 */
package com.zalnenor.opendrive.util;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

public final class SLog {

    private final static boolean DEV_MODE = false;

    private SLog() {
    }

    public static void d(Object message) {
        // Forwards with the default tag "SLogger" to d(String, Object), whose body is empty.
        d("SLogger", message);
    }

    // Logging is disabled in this build
    public static void d(Class myClass, String message) {
    }

    public static void d(String tag, Object message) {
    }

    private static void LogD(String tag, String message) {
        // Long messages are split into 4050-character pieces, each logged separately; for example,
        // 9000 characters are logged as 0–4050, 4050–8100 and 8100–9000.
        final int MAX_LENGTH = 4050;
        int myMessageLength = message.length();
        for (int x = 0; x <= myMessageLength / MAX_LENGTH; x++) {
            int start = x * MAX_LENGTH;
            int end = (x + 1) * MAX_LENGTH;
            end = end > message.length() ? message.length() : end;
            Log.d(tag, message.substring(start, end));
        }
    }

    public static void logAllExtras(String tag, Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Entries with null values are skipped; each other entry is formatted as key,
                // value and the value's class name.
                if (value != null) {
                    d(tag, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                }
            }
        } else {
            d(tag, "bundle is null");
        }
    }

    public static void logList(String tag, List<?> list) {
        if (list != null) {
            // Formats the list size followed by the Gson JSON of the list; a null list produces no
            // call at all.
            d(tag, "(" + list.size() + ") --- " + new Gson().toJson(list));
        }
    }
}
