/*
 * Carries a folder id, a session id and a list of file names for asking whether files with those
 * names exist. Values are set through a chained Builder and are read-only afterwards.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import java.util.ArrayList;

public class CheckFileExistsByNameRequest {

    private String folderId;
    private String sessionId;
    private ArrayList<String> fileNames;

    private CheckFileExistsByNameRequest(Builder builder) {
        folderId = builder.folderId;
        sessionId = builder.sessionId;
        // The list reference is shared, not copied, so changes made later to the list passed to
        // withFileNames show up in this request.
        fileNames = builder.fileNames;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFolderId() {
        return folderId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ArrayList<String> getFileNames() {
        return fileNames;
    }

    public static final class Builder {
        private String folderId;
        private String sessionId;
        private ArrayList<String> fileNames;

        private Builder() {
        }

        public Builder withFolderId(String folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Stores the given list as is; a null argument leaves the request with a null list.
         */
        public Builder withFileNames(ArrayList<String> fileNames) {
            this.fileNames = fileNames;
            return this;
        }

        public CheckFileExistsByNameRequest build() {
            return new CheckFileExistsByNameRequest(this);
        }
    }
}
