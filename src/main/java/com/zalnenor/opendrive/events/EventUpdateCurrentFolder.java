/*
 * Carries a folder id and a folder name, set through the nested Builder because the constructor is
 * private. newBuilder(copy) starts a builder from an existing event, so one field can change while
 * the other is kept.
 */
package com.zalnenor.opendrive.events;

public class EventUpdateCurrentFolder {
    private String folderId;
    private String folderName;

    private EventUpdateCurrentFolder(Builder builder) {
        this.folderId = builder.folderId;
        this.folderName = builder.folderName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies both fields; for example, copying and then calling withFolderName("Docs") keeps the
     * old id and gives the new name.
     */
    public static Builder newBuilder(EventUpdateCurrentFolder copy) {
        Builder builder = new Builder();
        builder.folderId = copy.folderId;
        builder.folderName = copy.folderName;
        return builder;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public static final class Builder {
        /**
         * Both fields start as null and nothing checks them, so build() succeeds even when either
         * is missing.
         */
        private String folderId;
        private String folderName;

        private Builder() {
        }

        public Builder withFolderId(String val) {
            folderId = val;
            return this;
        }

        public Builder withFolderName(String val) {
            folderName = val;
            return this;
        }

        public EventUpdateCurrentFolder build() {
            return new EventUpdateCurrentFolder(this);
        }
    }
}
