/*
 * Holds one page of a folder listing read from JSON by Gson, using the annotated fields, plus two
 * pagination values that carry no Gson annotations. It implements Parcelable so a listing can be
 * put into an Android Parcel and rebuilt from it. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order. updateWithNewerResponse folds a later page into
 * this object: scalar fields take the newer values, and files and folders are appended to the
 * existing lists.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FolderListingResponse implements Parcelable {

    @SerializedName("DirUpdateTime")
    @Expose
    private String dirUpdateTime;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("ParentFolderID")
    @Expose
    private String parentFolderID;
    @SerializedName("DirectFolderLink")
    @Expose
    private String directFolderLink;
    @SerializedName("ResponseType")
    @Expose
    private Integer responseType;
    /**
     * Stays null when the JSON has no "Folders" entry; updateWithNewerResponse calls addAll on it,
     * so it must be non-null there.
     */
    @SerializedName("Folders")
    @Expose
    private List<Folder> folders = null;
    @SerializedName("Files")
    @Expose
    private List<File> files = null;
    /*
     * These are both for pagination
     */
    private String lastRequestTime;
    private String lastKnownOffset;

    /**
     * No args constructor for use in serialization
     */
    public FolderListingResponse() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any field added to one method must
     * be added to the other at the same position, or every later value is read into the wrong
     * field.
     */
    protected FolderListingResponse(Parcel in) {
        dirUpdateTime = in.readString();
        name = in.readString();
        parentFolderID = in.readString();
        directFolderLink = in.readString();
        // readValue is used rather than readInt so that a null responseType written by writeValue
        // comes back as null.
        responseType = (Integer) in.readValue(Integer.class.getClassLoader());
        // Each list is rebuilt with its element type's CREATOR, matching the writeTypedList calls
        // in writeToParcel.
        folders = in.createTypedArrayList(Folder.CREATOR);
        files = in.createTypedArrayList(File.CREATOR);

        lastRequestTime = in.readString();
        lastKnownOffset = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a Parcel; newArray
     * only sizes an empty array.
     */
    public static final Creator<FolderListingResponse> CREATOR = new Creator<FolderListingResponse>() {
        @Override
        public FolderListingResponse createFromParcel(Parcel in) {
            return new FolderListingResponse(in);
        }

        @Override
        public FolderListingResponse[] newArray(int size) {
            return new FolderListingResponse[size];
        }
    };

    public String getDirUpdateTime() {
        return dirUpdateTime;
    }

    public void setDirUpdateTime(String dirUpdateTime) {
        this.dirUpdateTime = dirUpdateTime;
    }

    /**
     * The with* variants set the same field as the setter but return this, so several can be
     * chained on one expression.
     */
    public FolderListingResponse withDirUpdateTime(String dirUpdateTime) {
        this.dirUpdateTime = dirUpdateTime;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FolderListingResponse withName(String name) {
        this.name = name;
        return this;
    }

    public String getParentFolderID() {
        return parentFolderID;
    }

    public void setParentFolderID(String parentFolderID) {
        this.parentFolderID = parentFolderID;
    }

    public FolderListingResponse withParentFolderID(String parentFolderID) {
        this.parentFolderID = parentFolderID;
        return this;
    }

    public String getDirectFolderLink() {
        return directFolderLink;
    }

    public void setDirectFolderLink(String directFolderLink) {
        this.directFolderLink = directFolderLink;
    }

    public FolderListingResponse withDirectFolderLink(String directFolderLink) {
        this.directFolderLink = directFolderLink;
        return this;
    }

    public Integer getResponseType() {
        return responseType;
    }

    public void setResponseType(Integer responseType) {
        this.responseType = responseType;
    }

    public FolderListingResponse withResponseType(Integer responseType) {
        this.responseType = responseType;
        return this;
    }

    public List<Folder> getFolders() {
        return folders;
    }

    public void setFolders(List<Folder> folders) {
        this.folders = folders;
    }

    public FolderListingResponse withFolders(List<Folder> folders) {
        this.folders = folders;
        return this;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public FolderListingResponse withFiles(List<File> files) {
        this.files = files;
        return this;
    }

    public String getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(String lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public String getLastKnownOffset() {
        return lastKnownOffset;
    }

    public void setLastKnownOffset(String lastKnownOffset) {
        this.lastKnownOffset = lastKnownOffset;
    }

    @Override
    public int describeContents() {
        // 0 states that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dirUpdateTime);
        dest.writeString(name);
        dest.writeString(parentFolderID);
        dest.writeString(directFolderLink);
        // writeValue writes a type tag before the value, so a null Integer survives the round
        // trip.
        dest.writeValue(responseType);
        dest.writeTypedList(folders);
        dest.writeTypedList(files);

        dest.writeString(lastRequestTime);
        dest.writeString(lastKnownOffset);
    }

    /**
     * Both this.files and newFolder.files, and both folder lists, must be non-null. Duplicates are
     * not removed. For example, 20 files merged with a page of 15 leaves 35.
     */
    public void updateWithNewerResponse(FolderListingResponse newFolder){
        lastRequestTime = newFolder.lastRequestTime;
        lastKnownOffset = newFolder.lastKnownOffset;

        directFolderLink = newFolder.directFolderLink;
        dirUpdateTime = newFolder.dirUpdateTime;
        name = newFolder.name;
        parentFolderID = newFolder.parentFolderID;
        responseType = newFolder.responseType;

        // Appends into the current list in place; getFiles returns this same list object, so
        // anyone already holding it sees the new entries.
        files.addAll(newFolder.files);

        folders.addAll(newFolder.folders);
    }
}
