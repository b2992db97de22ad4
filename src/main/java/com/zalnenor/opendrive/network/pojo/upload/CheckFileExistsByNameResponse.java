package com.zalnenor.opendrive.network.pojo.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped reply to checking file names in a folder. The result lists those of the given names
 * that already exist; it stays null when the key is absent.
 */
public class CheckFileExistsByNameResponse {

    @SerializedName("Result")
    @Expose
    private List<String> result;

    public List<String> getResult() {
        return result;
    }
}
