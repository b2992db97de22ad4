package com.zalnenor.opendrive.util;

import android.content.Intent;

/**
 * Result of FileTypeUtil.openExternal: the chooser to start, or an error code (1 no file, 2 no app)
 * with the file's extension.
 */
public interface ExternalIntentListener {
    void onSuccess(Intent intent);

    void onError(int errorCode, String extension);
}
