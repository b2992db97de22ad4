package com.zalnenor.opendrive.network.pojo.folder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply to close_file_upload: the entry of the file that was just uploaded. All values
 * are kept as the server's text; a key absent from the JSON leaves its field null.
 */
public class CloseFileUploadResponse {

    @SerializedName("FileId")
    @Expose
    private String fileId;
    @SerializedName("Name")
    @Expose
    private String name;
    /**
     * Lower-case extension without the dot.
     */
    @SerializedName("Extension")
    @Expose
    private String extension;
    /**
     * Size in bytes as decimal text; parse it before doing arithmetic.
     */
    @SerializedName("Size")
    @Expose
    private String size;
    /**
     * Modification time in seconds, as text.
     */
    @SerializedName("DateModified")
    @Expose
    private String dateModified;
    @SerializedName("Access")
    @Expose
    private String access;
    @SerializedName("Link")
    @Expose
    private String link;

    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getSize() {
        return size;
    }

    public String getDateModified() {
        return dateModified;
    }

    public String getAccess() {
        return access;
    }

    public String getLink() {
        return link;
    }
}
