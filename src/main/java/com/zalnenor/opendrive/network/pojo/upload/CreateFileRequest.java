/*
 * Holds the nine values for creating a file entry, all kept as strings, including the size and the
 * open-if-exists flag. Callers therefore format numbers and flags as text before passing them in.
 * The values are set through a chained Builder and exposed only by getters. Nothing is validated
 * or defaulted, so any field that is never set stays null in the built request.
 */
package com.zalnenor.opendrive.network.pojo.upload;

public class CreateFileRequest {

    private String sessionId;
    private String folderId;
    private String fileName;
    private String fileDescription;
    private String accessFolderId;
    private String fileSize;
    private String fileHash;
    private String sharingId;
    private String openIfExists;

    /**
     * Copies every builder field one by one; a field added to the Builder must also be copied
     * here, or it is silently dropped.
     */
    private CreateFileRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderId = builder.folderId;
        fileName = builder.fileName;
        fileDescription = builder.fileDescription;
        accessFolderId = builder.accessFolderId;
        fileSize = builder.fileSize;
        fileHash = builder.fileHash;
        sharingId = builder.sharingId;
        openIfExists = builder.openIfExists;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public String getAccessFolderId() {
        return accessFolderId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getSharingId() {
        return sharingId;
    }

    public String getOpenIfExists() {
        return openIfExists;
    }

    /**
     * Mirrors the request's fields; each with* method overwrites the earlier value and returns the
     * same builder for chaining.
     */
    public static final class Builder {
        private String sessionId;
        private String folderId;
        private String fileName;
        private String fileDescription;
        private String accessFolderId;
        private String fileSize;
        private String fileHash;
        private String sharingId;
        private String openIfExists;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withFolderId(String folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder withFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder withFileDescription(String fileDescription) {
            this.fileDescription = fileDescription;
            return this;
        }

        public Builder withAccessFolderId(String accessFolderId) {
            this.accessFolderId = accessFolderId;
            return this;
        }

        /**
         * Takes the size as a string; no parsing or range check is done.
         */
        public Builder withFileSize(String fileSize) {
            this.fileSize = fileSize;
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
         * Stored as free text; the builder does not restrict it to any set of values.
         */
        public Builder withOpenIfExists(String openIfExists) {
            this.openIfExists = openIfExists;
            return this;
        }

        /**
         * Builds a new request from the values as they stand; calling it again after further with*
         * calls yields a second, different request.
         */
        public CreateFileRequest build() {
            return new CreateFileRequest(this);
        }
    }
}
