/*
 * Immutable holder of nine string parameters, assembled through Builder: newBuilder, any with*
 * calls, then build, which copies each builder field into a new instance. Numeric-looking values
 * such as fileSize and fileTime are kept as strings, so the caller formats them before setting
 * them. Fields never set stay null.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class CloseFileUploadRequest {
    private String sessionId;
    private String fileId;
    /**
     * Kept as a String, with no conversion or range check here.
     */
    private String fileSize;
    private String tempLocation;
    private String fileTime;
    private String accessFolderId;
    private String fileCompressed;
    private String fileHash;
    private String sharingId;

    /**
     * Field-by-field copy from the builder. A new field needs its own line here, otherwise the
     * built request leaves it null.
     */
    private CloseFileUploadRequest(Builder builder) {
        sessionId = builder.sessionId;
        fileId = builder.fileId;
        fileSize = builder.fileSize;
        tempLocation = builder.tempLocation;
        fileTime = builder.fileTime;
        accessFolderId = builder.accessFolderId;
        fileCompressed = builder.fileCompressed;
        fileHash = builder.fileHash;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * The private constructor makes newBuilder the only entry point. The with* setters do no
     * checking and return this, so calls chain in any order.
     */
    public static final class Builder {
        private String sessionId;
        private String fileId;
        private String fileSize;
        private String tempLocation;
        private String fileTime;
        private String accessFolderId;
        private String fileCompressed;
        private String fileHash;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withFileId(String val) {
            fileId = val;
            return this;
        }

        public Builder withFileSize(String val) {
            fileSize = val;
            return this;
        }

        public Builder withTempLocation(String val) {
            tempLocation = val;
            return this;
        }

        public Builder withFileTime(String val) {
            fileTime = val;
            return this;
        }

        public Builder withAccessFolderId(String val) {
            accessFolderId = val;
            return this;
        }

        public Builder withFileCompressed(String val) {
            fileCompressed = val;
            return this;
        }

        public Builder withFileHash(String val) {
            fileHash = val;
            return this;
        }

        public Builder withSharingId(String val) {
            sharingId = val;
            return this;
        }

        /**
         * Each call builds a fresh request from the builder's current values, so one builder can
         * produce several requests.
         */
        public CloseFileUploadRequest build() {
            return new CloseFileUploadRequest(this);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getTempLocation() {
        return tempLocation;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getAccessFolderId() {
        return accessFolderId;
    }

    public String getFileCompressed() {
        return fileCompressed;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getSharingId() {
        return sharingId;
    }

}
