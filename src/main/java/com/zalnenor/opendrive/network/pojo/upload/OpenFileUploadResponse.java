/*
 * Holds the reply to opening an upload, read from JSON by Gson through the annotated fields. The
 * reply gives a temporary location, three Boolean flags and a speed limit. All five fields are
 * boxed types, so a value missing from the JSON stays null instead of turning into false or 0. The
 * class implements Parcelable so the reply can be passed through an Android Parcel. writeToParcel
 * and CREATOR must handle the fields in the same order.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenFileUploadResponse implements Parcelable {

    private static final long serialVersionUID = -6287053822717340863L;

    @SerializedName("TempLocation")
    @Expose
    private String tempLocation;
    @SerializedName("RequireCompression")
    @Expose
    private Boolean requireCompression;
    @SerializedName("RequireHash")
    @Expose
    private Boolean requireHash;
    @SerializedName("RequireHashOnly")
    @Expose
    private Boolean requireHashOnly;
    @SerializedName("SpeedLimit")
    @Expose
    private Integer speedLimit;

    /**
     * No args constructor for use in serialization
     */
    public OpenFileUploadResponse() {
    }

    /**
     * @return The tempLocation
     */
    public String getTempLocation() {
        return tempLocation;
    }

    /**
     * @param tempLocation The TempLocation
     */
    public void setTempLocation(String tempLocation) {
        this.tempLocation = tempLocation;
    }

    /**
     * @return The requireCompression
     */
    public Boolean getRequireCompression() {
        return requireCompression;
    }

    /**
     * @param requireCompression The RequireCompression
     */
    public void setRequireCompression(Boolean requireCompression) {
        this.requireCompression = requireCompression;
    }

    /**
     * @return The requireHash
     */
    public Boolean getRequireHash() {
        return requireHash;
    }

    /**
     * @param requireHash The RequireHash
     */
    public void setRequireHash(Boolean requireHash) {
        this.requireHash = requireHash;
    }

    /**
     * @return The requireHashOnly
     */
    public Boolean getRequireHashOnly() {
        return requireHashOnly;
    }

    /**
     * @param requireHashOnly The RequireHashOnly
     */
    public void setRequireHashOnly(Boolean requireHashOnly) {
        this.requireHashOnly = requireHashOnly;
    }

    /**
     * @return The speedLimit
     */
    public Integer getSpeedLimit() {
        return speedLimit;
    }

    /**
     * @param speedLimit The SpeedLimit
     */
    public void setSpeedLimit(Integer speedLimit) {
        this.speedLimit = speedLimit;
    }

    /**
     * 0 states that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written with writeValue, which stores a type tag, so null values survive. The
     * order here must match the read order in createFromParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tempLocation);
        dest.writeValue(requireCompression);
        dest.writeValue(requireHash);
        dest.writeValue(requireHashOnly);
        dest.writeValue(speedLimit);
    }

    /**
     * Android finds this static CREATOR by name to rebuild the object; newArray only allocates an
     * empty array.
     */
    public static final Parcelable.Creator<OpenFileUploadResponse> CREATOR = new Parcelable.Creator<OpenFileUploadResponse>() {
        @Override
        public OpenFileUploadResponse createFromParcel(Parcel source) {
            // Starts from the no-argument constructor and fills each field through its setter,
            // reading values back in the order writeToParcel wrote them.
            OpenFileUploadResponse model = new OpenFileUploadResponse();
            model.setTempLocation((String) source.readValue(String.class.getClassLoader()));
            // readValue returns the Boolean written by writeValue, or null if null was written,
            // hence the cast to Boolean.
            model.setRequireCompression((Boolean) source.readValue(Boolean.class.getClassLoader()));
            model.setRequireHash((Boolean) source.readValue(Boolean.class.getClassLoader()));
            model.setRequireHashOnly((Boolean) source.readValue(Boolean.class.getClassLoader()));
            model.setSpeedLimit((Integer) source.readValue(Integer.class.getClassLoader()));
            return model;
        }

        @Override
        public OpenFileUploadResponse[] newArray(int size) {
            return new OpenFileUploadResponse[size];
        }
    };
}
