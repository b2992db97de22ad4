/*
 * Single-method callback that receives an integer progress value and a boolean offline flag.
 */
package com.zalnenor.opendrive.util;

public interface ProgressCallback {
    void onProgressUpdate(int progress, boolean offline);
}
