/*
 * Immutable parameter holder for a file rename call, made only through Builder. The caller uses
 * newBuilder, then with* calls, then build, which copies all five string fields into a new request
 * read back through getters.
 */
package com.zalnenor.opendrive.network.pojo.file;

public class FileRenameRequest {
    private String sessionId;
    private String newFileName;
    private String fileId;
    private String accessFolderId;
    private String sharingId;

    /**
     * Copies the builder's values at build time, so changing the builder afterwards leaves this
     * request as it was.
     */
    private FileRenameRequest(Builder builder) {
        sessionId = builder.sessionId;
        newFileName = builder.newFileName;
        fileId = builder.fileId;
        accessFolderId = builder.accessFolderId;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * No field is required or validated. Unset ones, such as accessFolderId or sharingId, reach
     * the request as null, and a repeated with* call keeps the last value.
     */
    public static final class Builder {
        private String sessionId;
        private String newFileName;
        private String fileId;
        private String accessFolderId;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withNewFileName(String val) {
            newFileName = val;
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

        public FileRenameRequest build() {
            return new FileRenameRequest(this);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getNewFileName() {
        return newFileName;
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
