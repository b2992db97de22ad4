package com.zalnenor.opendrive.util;

import android.content.Intent;

import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;

/**
 * What ChunkedUploadManager reports while it uploads one file: phases (ChunkedUploadManager.PHASE_*),
 * progress in percent of the whole file, and how the upload ended. The intent is the one that named
 * the file, so the receiver can mark it done.
 */
public interface UploadTrackCallback extends FileMetaData.MetadaDataListener {
    void onUploadPhase(int phase, String filename);

    void onUploadError(String message, Intent intent);

    void onUploadProgress(int progress);

    void onUploadFinished();

    void onUploadClosedSuccessfully(CloseFileUploadResponse closeFileUploadResponse, Intent intent);

    void onUploadClosedError(String message);
}
