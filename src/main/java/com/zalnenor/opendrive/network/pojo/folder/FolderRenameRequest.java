/*
 * Carries the inputs of a folder rename as four strings, filled in through a chained Builder and
 * read back only through getters. No field is checked, and any value never set stays null.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class FolderRenameRequest {

    private String sessionId;
    private String folderName;
    private String folderId;
    private String sharingId;

    /**
     * Copies the builder's four values, so later changes to the builder do not reach this object.
     */
    private FolderRenameRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderName = builder.folderName;
        folderId = builder.folderId;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getSharingId() {
        return sharingId;
    }

    public static final class Builder {
        private String sessionId;
        private String folderName;
        private String folderId;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public Builder withFolderId(String folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder withSharingId(String sharingId) {
            this.sharingId = sharingId;
            return this;
        }

        /**
         * Each call creates a separate request from the builder's current values, so one builder
         * can produce several requests.
         */
        public FolderRenameRequest build() {
            return new FolderRenameRequest(this);
        }
    }
}
