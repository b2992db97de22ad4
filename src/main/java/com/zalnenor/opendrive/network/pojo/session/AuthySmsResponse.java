package com.zalnenor.opendrive.network.pojo.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply to asking for a two-factor token by SMS. success is a primitive, so a missing
 * key reads as false.
 */
public class AuthySmsResponse {

    @SerializedName("Success")
    @Expose
    private boolean success;
    /**
     * The phone number the token was sent to, as the server shows it.
     */
    @SerializedName("Cellphone")
    @Expose
    private String cellphone;

    public boolean getSuccess() {
        return success;
    }

    public String getCellphone() {
        return cellphone;
    }
}
