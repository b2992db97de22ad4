/*
 * Pairs a folder id with the upload response of the file that was last uploaded, both given once
 * in the constructor and only read afterwards.
 */
package com.zalnenor.opendrive.events;

import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;

public class EventRefreshCurrentFolder {
    private String folderId;
    /**
     * Stored as given, with no null check, so readers must handle whatever the caller passed in.
     */
    private CloseFileUploadResponse lastUploadedFile;

    public EventRefreshCurrentFolder(String folderId, CloseFileUploadResponse lastUploadedFile) {
        this.folderId = folderId;
        this.lastUploadedFile = lastUploadedFile;
    }

    public String getFolderId() {
        return folderId;
    }

    public CloseFileUploadResponse getLastUploadedFile() {
        return lastUploadedFile;
    }
}
