package com.zalnenor.opendrive.network.pojo.users;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply to a sign-up. result is a primitive, so a missing key reads as false.
 */
public class SignupResponse {

    @SerializedName("Result")
    @Expose
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
