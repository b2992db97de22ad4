package com.zalnenor.opendrive.network.pojo.users;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped account info: email, plan name and storage used. A key absent from the JSON leaves
 * its field null.
 */
public class GetAccountInfoResponse {

    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("UserPlan")
    @Expose
    private String userPlan;
    /**
     * Bytes used, as decimal text; parse it before doing arithmetic.
     */
    @SerializedName("StorageUsed")
    @Expose
    private String storageUsed;

    public String getEmail() {
        return email;
    }

    public String getUserPlan() {
        return userPlan;
    }

    public String getStorageUsed() {
        return storageUsed;
    }
}
