/*
 * Immutable holder of the four string parameters sessionId, fileId, accessFolderId and sharingId.
 * It is built with the same newBuilder, with* and build sequence, copies the builder's values and
 * only exposes getters.
 */
package com.zalnenor.opendrive.network.pojo.file;

public class TrashFileRequest {
    private String sessionId;
    private String fileId;
    private String accessFolderId;
    private String sharingId;

    /**
     * Only build reaches this, and later builder changes do not affect a request already built.
     */
    private TrashFileRequest(Builder builder) {
        sessionId = builder.sessionId;
        fileId = builder.fileId;
        accessFolderId = builder.accessFolderId;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters overwrite and return this. Nothing checks that fileId or sessionId was set, so
     * either can be null in the built request.
     */
    public static final class Builder {
        private String sessionId;
        private String fileId;
        private String accessFolderId;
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

        public Builder withAccessFolderId(String val) {
            accessFolderId = val;
            return this;
        }

        public Builder withSharingId(String val) {
            sharingId = val;
            return this;
        }

        public TrashFileRequest build() {
            return new TrashFileRequest(this);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getAccessFolderId() {
        return accessFolderId;
    }

    public String getSharingId() {
        return sharingId;
    }
}
