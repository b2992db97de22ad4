/*
 * Static helpers that each write one info-level log line under the tag CustomEvent, naming the
 * event and its file details as key=value pairs; nothing is sent anywhere but the log.
 */
package com.zalnenor.opendrive.util;

import android.content.Context;
import android.util.Log;

/**
 * Records upload, download and streaming events to the log.
 */
public class CustomEventUtil {

    private static final String TAG = "CustomEvent";

    /**
     * Size is written before error despite the parameter order, so ("a.txt", "timeout", "12", ctx)
     * logs upload_failed file=a.txt size=12 error=timeout; a null argument prints as null.
     */
    public static void eventUploadFailed(String fileName, String error, String size, Context context) {
        Log.i(TAG, "upload_failed file=" + fileName + " size=" + size + " error=" + error);
    }

    public static void eventDownloadFailed(String fileName, String error, String size, Context context) {
        Log.i(TAG, "download_failed file=" + fileName + " size=" + size + " error=" + error);
    }

    public static void eventStreamInitialized(String fileName, String size, Context context) {
        Log.i(TAG, "stream_initialized file=" + fileName + " size=" + size);
    }

    public static void eventStreamFinished(String fileName, String size, Context context) {
        Log.i(TAG, "stream_finished file=" + fileName + " size=" + size);
    }

    public static void eventStreamFailed(String fileName, String error, String size, Context context) {
        Log.i(TAG, "stream_failed file=" + fileName + " size=" + size + " error=" + error);
    }
}
