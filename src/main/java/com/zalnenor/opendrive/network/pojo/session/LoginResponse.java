package com.zalnenor.opendrive.network.pojo.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply to a login: the session id, the user name and the two-factor flag. A key
 * absent from the JSON leaves its field null.
 */
public class LoginResponse implements Parcelable {

    @SerializedName("SessionID")
    @Expose
    private String sessionID;
    @SerializedName("UserName")
    @Expose
    private String userName;
    /**
     * "1" when two-factor authentication is active for the account.
     */
    @SerializedName("Active2fa")
    @Expose
    private String active2fa;

    /**
     * Reads in the same order writeToParcel writes.
     */
    public static final Parcelable.Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
        public LoginResponse createFromParcel(Parcel in) {
            LoginResponse instance = new LoginResponse();
            instance.sessionID = ((String) in.readValue((String.class.getClassLoader())));
            instance.userName = ((String) in.readValue((String.class.getClassLoader())));
            instance.active2fa = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public LoginResponse[] newArray(int size) {
            return (new LoginResponse[size]);
        }

    };

    /**
     * No args constructor for use in serialization
     *
     */
    public LoginResponse() {
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getUserName() {
        return userName;
    }

    public String getActive2fa() {
        return active2fa;
    }

    /**
     * The order must stay in step with the reads in CREATOR.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(sessionID);
        dest.writeValue(userName);
        dest.writeValue(active2fa);
    }

    public int describeContents() {
        return  0;
    }

    /**
     * Returns this response as JSON. The stored login is saved as this string and read back with
     * Gson, so it must stay the JSON form.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
