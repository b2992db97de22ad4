/*
 * Immutable holder of the string parameters for creating a folder, set through the nested Builder
 * and copied into the request by build. Flags such as folderIsPublic, folderPublicUpl,
 * folderPublicDisplay and folderPublicDnl are plain strings, not booleans. Whatever text the
 * caller sets is passed on unchanged, and an unset flag stays null.
 */
package com.zalnenor.opendrive.network.pojo.folder;

public class CreateFolderRequest {
    private String sessionId;
    private String folderName;
    private String folderSubParent;
    /**
     * The four public-* settings are independent strings, and nothing here enforces any relation
     * between them.
     */
    private String folderIsPublic;
    private String folderPublicUpl;
    private String folderPublicDisplay;
    private String folderPublicDnl;
    private String folderDescription;
    private String sharingId;

    /**
     * Runs only from build and copies each of the nine builder fields, so later builder edits do
     * not reach an existing request.
     */
    private CreateFolderRequest(Builder builder) {
        sessionId = builder.sessionId;
        folderName = builder.folderName;
        folderSubParent = builder.folderSubParent;
        folderIsPublic = builder.folderIsPublic;
        folderPublicUpl = builder.folderPublicUpl;
        folderPublicDisplay = builder.folderPublicDisplay;
        folderPublicDnl = builder.folderPublicDnl;
        folderDescription = builder.folderDescription;
        sharingId = builder.sharingId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * Builders come only from newBuilder. Each with* overwrites one field and returns this, so a
     * second call for the same field replaces the first.
     */
    public static final class Builder {
        private String sessionId;
        private String folderName;
        private String folderSubParent;
        private String folderIsPublic;
        private String folderPublicUpl;
        private String folderPublicDisplay;
        private String folderPublicDnl;
        private String folderDescription;
        private String sharingId;

        private Builder() {
        }

        public Builder withSessionId(String val) {
            sessionId = val;
            return this;
        }

        public Builder withFolderName(String val) {
            folderName = val;
            return this;
        }

        /**
         * No check is made that folderSubParent or folderName is set before build, so a built
         * request can hold null for either.
         */
        public Builder withFolderSubParent(String val) {
            folderSubParent = val;
            return this;
        }

        public Builder withFolderIsPublic(String val) {
            folderIsPublic = val;
            return this;
        }

        public Builder withFolderPublicUpl(String val) {
            folderPublicUpl = val;
            return this;
        }

        public Builder withFolderPublicDisplay(String val) {
            folderPublicDisplay = val;
            return this;
        }

        public Builder withFolderPublicDnl(String val) {
            folderPublicDnl = val;
            return this;
        }

        public Builder withFolderDescription(String val) {
            folderDescription = val;
            return this;
        }

        public Builder withSharingId(String val) {
            sharingId = val;
            return this;
        }

        /**
         * Builds a new request on each call from the builder's current state.
         */
        public CreateFolderRequest build() {
            return new CreateFolderRequest(this);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderSubParent() {
        return folderSubParent;
    }

    public String getFolderIsPublic() {
        return folderIsPublic;
    }

    public String getFolderPublicUpl() {
        return folderPublicUpl;
    }

    public String getFolderPublicDisplay() {
        return folderPublicDisplay;
    }

    public String getFolderPublicDnl() {
        return folderPublicDnl;
    }

    public String getFolderDescription() {
        return folderDescription;
    }

    public String getSharingId() {
        return sharingId;
    }
}
