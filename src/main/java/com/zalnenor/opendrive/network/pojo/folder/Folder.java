package com.zalnenor.opendrive.network.pojo.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sub-folder entry of a folder listing, filled by Gson. A key absent from the JSON leaves its
 * field null.
 */
public class Folder implements Parcelable {

    @Expose
    @SerializedName("FolderID")
    private String folderId;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("DateModified")
    private String dateModified;
    @Expose
    @SerializedName("Access")
    private String access;
    @Expose
    @SerializedName("Link")
    private String link;
    /**
     * Android looks this field up by the name CREATOR. Reads must follow the exact order of
     * writeToParcel.
     */
    public static final Parcelable.Creator<Folder> CREATOR = new Creator<Folder>() {
        public Folder createFromParcel(Parcel in) {
            Folder instance = new Folder();
            instance.folderId = ((String) in.readValue((String.class.getClassLoader())));
            instance.name = ((String) in.readValue((String.class.getClassLoader())));
            instance.dateModified = ((String) in.readValue((String.class.getClassLoader())));
            instance.access = ((String) in.readValue((String.class.getClassLoader())));
            instance.link = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Folder[] newArray(int size) {
            return (new Folder[size]);
        }

    };

    /**
     * No args constructor for use in serialization
     *
     */
    public Folder() {
    }

    public String getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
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

    /**
     * Write order here is the parcel format read back by CREATOR; change both places together.
     * writeValue tags each value's type, so null Strings round-trip as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(folderId);
        dest.writeValue(name);
        dest.writeValue(dateModified);
        dest.writeValue(access);
        dest.writeValue(link);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return  0;
    }
}
