package com.zalnenor.opendrive.pojo;

import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.network.pojo.folder.Folder;

/**
 * One row of a listing: a folder or a file, whichever response it came from.
 */
public class FileSystemItem {

    private String id;
    private String text;
    private String extension;
    private String fileSize;
    private String dateModified;
    private String access;
    private String link;
    private boolean folder;

    public FileSystemItem(File file) {
        this(file.getFileId(), file.getName(), file.getExtension(), file.getSize(), file.getDateModified(),
                file.getAccess(), file.getLink(), false);
    }

    public FileSystemItem(Folder folder) {
        this(folder.getFolderId(), folder.getName(), "", null, folder.getDateModified(),
                folder.getAccess(), folder.getLink(), true);
    }

    public FileSystemItem(CloseFileUploadResponse uploadedFile) {
        this(uploadedFile.getFileId(), uploadedFile.getName(), uploadedFile.getExtension(), uploadedFile.getSize(),
                uploadedFile.getDateModified(), uploadedFile.getAccess(), uploadedFile.getLink(), false);
    }

    private FileSystemItem(String id, String text, String extension, String fileSize, String dateModified,
                           String access, String link, boolean folder) {
        this.id = id;
        this.text = text;
        this.extension = extension != null ? extension : "";
        this.fileSize = fileSize;
        this.dateModified = dateModified;
        this.access = access;
        this.link = link;
        this.folder = folder;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Lower-case, without the dot, "" for folders and names without one.
     */
    public String getExtension() {
        return extension;
    }

    /**
     * The size as the server sent it (decimal bytes); null for folders.
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * The size in bytes, 0 when unknown.
     */
    public long getByteSize() {
        return parseLong(fileSize);
    }

    /**
     * Seconds since the epoch, 0 when unknown.
     */
    public long getDateModified() {
        return parseLong(dateModified);
    }

    /**
     * 0 private, 1 public; a missing value counts as private.
     */
    public int getAccess() {
        return (int) parseLong(access);
    }

    public String getLink() {
        return link;
    }

    public boolean isFolder() {
        return folder;
    }

    private static long parseLong(String value) {
        try {
            return value != null ? Long.parseLong(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
