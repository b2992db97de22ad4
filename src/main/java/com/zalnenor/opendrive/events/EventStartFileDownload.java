package com.zalnenor.opendrive.events;

/**
 * Asks for a file to be downloaded: its id, its display name and its size in bytes. Values are
 * stored as given and not checked.
 */
public class EventStartFileDownload {
    private String fileId;
    private String fileName;
    private long byteSize;

    public EventStartFileDownload(String fileId, String fileName, long byteSize) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.byteSize = byteSize;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getByteSize() {
        return byteSize;
    }
}
