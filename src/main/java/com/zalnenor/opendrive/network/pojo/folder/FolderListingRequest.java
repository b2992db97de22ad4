/*
 * Immutable holder of parameters for a folder listing call, made through Builder: newBuilder,
 * with* calls, then build, which copies all nine fields into the request. Eight of them are
 * strings that stay null when unset. offset is a primitive int that defaults to 0, so a request
 * built without withOffset carries offset 0.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class FolderListingRequest {

    private String sessionId;
    private String folderId;
    private String searchQuery;
    private String lastRequestTime;
    private String sharingId;
    /**
     * encryptionSupported, onlySubfolders and withBreadcrumbs are strings, so the caller chooses
     * their text form, and null means never set.
     */
    private String encryptionSupported;
    private String onlySubfolders;
    private String withBreadcrumbs;
    /**
     * Primitive, so it can never be null, and an explicit 0 cannot be told apart from an unset
     * offset.
     */
    private int offset;

    /**
     * Reached only through build. It copies the builder's current values, so later builder changes
     * leave this request untouched.
     */
    private FolderListingRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderId = builder.folderId;
        searchQuery = builder.searchQuery;
        lastRequestTime = builder.lastRequestTime;
        sharingId = builder.sharingId;
        encryptionSupported = builder.encryptionSupported;
        onlySubfolders = builder.onlySubfolders;
        withBreadcrumbs = builder.withBreadcrumbs;
        offset = builder.offset;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * No setter validates its input: offset accepts any int, negative ones included. Each with*
     * returns this for chaining.
     */
    public static final class Builder {
        private String sessionId;
        private String folderId;
        private String searchQuery;
        private String lastRequestTime;
        private String sharingId;
        private String encryptionSupported;
        private String onlySubfolders;
        private String withBreadcrumbs;
        private int offset;

        private Builder() {
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withFolderId(String val) {
            folderId = val;
            return this;
        }

        public Builder withSearchQuery(String val) {
            searchQuery = val;
            return this;
        }

        public Builder withLastRequestTime(String val) {
            lastRequestTime = val;
            return this;
        }

        public Builder withSharingId(String val) {
            sharingId = val;
            return this;
        }

        public Builder withEncryptionSupported(String val) {
            encryptionSupported = val;
            return this;
        }

        public Builder withOnlySubfolders(String val) {
            onlySubfolders = val;
            return this;
        }

        /**
         * Named withWithBreadcrumbs because the field itself is withBreadcrumbs and every setter
         * adds the with prefix.
         */
        public Builder withWithBreadcrumbs(String val) {
            withBreadcrumbs = val;
            return this;
        }

        public Builder withOffset(int val) {
            offset = val;
            return this;
        }

        /**
         * Each call returns a new request, so one builder can be reused for successive pages by
         * changing withOffset between builds.
         */
        public FolderListingRequest build() {
            return new FolderListingRequest(this);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public String getLastRequestTime() {
        return lastRequestTime;
    }

    public String getSharingId() {
        return sharingId;
    }

    public String getEncryptionSupported() {
        return encryptionSupported;
    }

    public String getOnlySubfolders() {
        return onlySubfolders;
    }

    public String getWithBreadcrumbs() {
        return withBreadcrumbs;
    }

    public int getOffset() {
        return offset;
    }


}
