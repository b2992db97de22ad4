package com.zalnenor.opendrive.network.pojo.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply to creating a file before its upload: the new file's id and its temporary
 * upload location. A key absent from the JSON leaves its field null.
 */
public class CreateFileResponse {

    @SerializedName("FileId")
    @Expose
    private String fileId;
    @SerializedName("TempLocation")
    @Expose
    private String tempLocation;

    public String getFileId() {
        return fileId;
    }

    public String getTempLocation() {
        return tempLocation;
    }
}
