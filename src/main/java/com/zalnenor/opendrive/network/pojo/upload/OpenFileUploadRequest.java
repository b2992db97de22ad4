/*
 * Holds the six string values for opening an upload on an existing file id. The size and hash
 * travel as text. Values are set through a chained Builder, and the built object only exposes
 * getters. No field is required or checked, so any value left unset is null.
 */
package com.zalnenor.opendrive.network.pojo.upload;

public class OpenFileUploadRequest {

    private String sessionId;
    private String fileId;
    private String fileSize;
    private String accessFolderId;
    private String fileHash;
    private String sharingId;

    /**
     * Copies each builder field; a field added to the Builder must also be copied here, or it is
     * lost.
     */
    private OpenFileUploadRequest(Builder builder) {
        sessionId = builder.sessionId;
        fileId = builder.fileId;
        fileSize = builder.fileSize;
        accessFolderId = builder.accessFolderId;
        fileHash = builder.fileHash;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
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

    public String getAccessFolderId() {
        return accessFolderId;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getSharingId() {
        return sharingId;
    }

    /**
     * Each with* call replaces any earlier value for that field and returns the same builder.
     */
    public static final class Builder {
        private String sessionId;
        private String fileId;
        private String fileSize;
        private String accessFolderId;
        private String fileHash;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        /**
         * The size is kept as a string and is not parsed or range-checked.
         */
        public Builder withFileSize(String fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder withAccessFolderId(String accessFolderId) {
            this.accessFolderId = accessFolderId;
            return this;
        }

        public Builder withFileHash(String fileHash) {
            this.fileHash = fileHash;
            return this;
        }

        public Builder withSharingId(String sharingId) {
            this.sharingId = sharingId;
            return this;
        }

        /**
         * Creates a fresh request from the builder's current values on every call.
         */
        public OpenFileUploadRequest build() {
            return new OpenFileUploadRequest(this);
        }
    }
}
