/*
 * Carries the session, folder and sharing identifiers for moving a folder to trash, built through
 * a chained Builder. The finished object has getters only, and nothing is validated, so any value
 * never set stays null.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class TrashFolderRequest {

    private String sessionId;
    private String folderId;
    private String sharingId;

    private TrashFolderRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderId = builder.folderId;
        sharingId = builder.sharingId;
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

    public String getSharingId() {
        return sharingId;
    }

    public static final class Builder {
        private String sessionId;
        private String folderId;
        private String sharingId;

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

        public Builder withSharingId(String sharingId) {
            this.sharingId = sharingId;
            return this;
        }

        /**
         * Copies the current builder values into a new request each time it is called.
         */
        public TrashFolderRequest build() {
            return new TrashFolderRequest(this);
        }
    }
}
