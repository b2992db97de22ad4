/*
 * Immutable parameter holder for a file download call, built through the nested Builder. A caller
 * gets a Builder from newBuilder, chains with* setters, then calls build, which copies every
 * builder field into a new request that exposes them only through getters. Every value is a String
 * except inline, and any field never set stays null.
 */
package com.zalnenor.opendrive.network.pojo.download;

public class DownloadFileRequest {
    private String fileId;
    private String sessionId;
    private String offset;
    private String sharingId;
    private String test;
    private String backup;
    private String app;
    private String tempAuth;
    private String preview;
    /**
     * Boxed Boolean, so a request can carry true, false or null, the last when withInline was
     * never called or was given null.
     */
    private Boolean inline;

    /**
     * Private, so build is the only way to make a request. It snapshots the builder, so later
     * with* calls on the same builder do not change this instance.
     */
    private DownloadFileRequest(Builder builder) {
        fileId = builder.fileId;
        sessionId = builder.sessionId;
        offset = builder.offset;
        sharingId = builder.sharingId;
        test = builder.test;
        backup = builder.backup;
        app = builder.app;
        tempAuth = builder.tempAuth;
        preview = builder.preview;
        inline = builder.inline;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each with* call overwrites one field and returns the same builder for chaining, and a
     * repeated call keeps the last value. No field is checked, so build succeeds even with fileId
     * or sessionId left null.
     */
    public static final class Builder {
        private String fileId;
        private String sessionId;
        private String offset;
        private String sharingId;
        private String test;
        private String backup;
        private String app;
        private String tempAuth;
        private String preview;
        private Boolean inline;

        private Builder() {
        }

        public Builder withFileId(String val) {
            fileId = val;
            return this;
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withOffset(String val) {
            offset = val;
            return this;
        }

        public Builder withSharingId(String val) {
            sharingId = val;
            return this;
        }

        public Builder withTest(String val) {
            test = val;
            return this;
        }

        public Builder withBackup(String val) {
            backup = val;
            return this;
        }

        public Builder withApp(String val) {
            app = val;
            return this;
        }

        public Builder withTempAuth(String val) {
            tempAuth = val;
            return this;
        }

        public Builder withPreview(String val) {
            preview = val;
            return this;
        }

        public Builder withInline(Boolean val) {
            inline = val;
            return this;
        }

        /**
         * One builder can be built more than once, and each call gives a separate request holding
         * the values set so far.
         */
        public DownloadFileRequest build() {
            return new DownloadFileRequest(this);
        }
    }

    public String getFileId() {
        return fileId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOffset() {
        return offset;
    }

    public String getSharingId() {
        return sharingId;
    }

    public String getTest() {
        return test;
    }

    public String getBackup() {
        return backup;
    }

    public String getApp() {
        return app;
    }

    public String getTempAuth() {
        return tempAuth;
    }

    public String getPreview() {
        return preview;
    }

    public Boolean getInline() {
        return inline;
    }
}
