package com.zalnenor.opendrive.network.pojo.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply to one uploaded chunk. totalWritten is a primitive, so a missing key reads as
 * 0.
 */
public class UploadFileChunkResponse {

    @SerializedName("TotalWritten")
    @Expose
    private long totalWritten;

    public long getTotalWritten() {
        return totalWritten;
    }
}
