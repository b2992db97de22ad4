/*
 * Holds one file's metadata in two forms. Gson fills its fields from the JSON keys named by
 * @SerializedName, and Android's Parcelable machinery copies it between components through
 * writeToParcel and CREATOR, whose two halves share one fixed field order. Fields can also be set
 * by the all-args constructor, by plain setters, or by chainable with* methods that change this
 * instance. Equality and hashing use only fileId, so two entries with the same id count as the
 * same file in sets and maps whatever their other fields hold.
 */
package com.zalnenor.opendrive.network.pojo.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String or a boxed Integer, so each can be null, and a key absent from the JSON
 * leaves its field null rather than a default.
 */
@SuppressWarnings("unused")
public class File implements Parcelable {

    @Expose
    @SerializedName("FileId")
    private String fileId;
    @Expose
    @SerializedName("Name")
    private String name;
    /**
     * Integer rather than int, so a missing GroupID stays null and round-trips as null through the
     * parcel.
     */
    @Expose
    @SerializedName("GroupID")
    private Integer groupID;
    @Expose
    @SerializedName("Extension")
    private String extension;
    /**
     * Size, Views, Version and Downloads are kept as strings, so callers that need numbers must
     * parse them themselves.
     */
    @Expose
    @SerializedName("Size")
    private String size;
    @Expose
    @SerializedName("Views")
    private String views;
    @Expose
    @SerializedName("Version")
    private String version;
    @Expose
    @SerializedName("Downloads")
    private String downloads;
    /**
     * Kept as the raw string from the JSON, with no date parsing in this class.
     */
    @Expose
    @SerializedName("DateModified")
    private String dateModified;
    @Expose
    @SerializedName("Access")
    private String access;
    /**
     * This and the other link fields below are stored as given, with no parsing or validation.
     */
    @Expose
    @SerializedName("Link")
    private String link;
    @Expose
    @SerializedName("DownloadLink")
    private String downloadLink;
    @Expose
    @SerializedName("StreamingLink")
    private String streamingLink;
    @Expose
    @SerializedName("TempStreamingLink")
    private String tempStreamingLink;
    @Expose
    @SerializedName("ThumbLink")
    private String thumbLink;
    @Expose
    @SerializedName("Password")
    private String password;
    /**
     * Integer like groupID, so null stays distinct from 0.
     */
    @Expose
    @SerializedName("EditOnline")
    private Integer editOnline;
    /**
     * Rebuilds a File from a parcel produced by writeToParcel. Each readValue consumes the next
     * value in the order written, so the seventeen reads must keep exactly the writeToParcel order
     * and count. Otherwise values land in the wrong fields or the casts throw ClassCastException.
     */
    public static final Parcelable.Creator<File> CREATOR = new Creator<File>() {
        public File createFromParcel(Parcel in) {
            // Uses the no-args constructor and assigns the private fields directly, which is
            // allowed because the creator is declared inside File.
            File instance = new File();
            // readValue returns Object, so each value is cast back to the type it was written as.
            // A null written by writeValue comes back as null.
            instance.fileId = ((String) in.readValue((String.class.getClassLoader())));
            instance.name = ((String) in.readValue((String.class.getClassLoader())));
            // Third value in the parcel, matching dest.writeValue(groupID), so it is cast to
            // Integer.
            instance.groupID = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.extension = ((String) in.readValue((String.class.getClassLoader())));
            instance.size = ((String) in.readValue((String.class.getClassLoader())));
            instance.views = ((String) in.readValue((String.class.getClassLoader())));
            instance.version = ((String) in.readValue((String.class.getClassLoader())));
            instance.downloads = ((String) in.readValue((String.class.getClassLoader())));
            instance.dateModified = ((String) in.readValue((String.class.getClassLoader())));
            instance.access = ((String) in.readValue((String.class.getClassLoader())));
            instance.link = ((String) in.readValue((String.class.getClassLoader())));
            instance.downloadLink = ((String) in.readValue((String.class.getClassLoader())));
            instance.streamingLink = ((String) in.readValue((String.class.getClassLoader())));
            instance.tempStreamingLink = ((String) in.readValue((String.class.getClassLoader())));
            instance.thumbLink = ((String) in.readValue((String.class.getClassLoader())));
            instance.password = ((String) in.readValue((String.class.getClassLoader())));
            // Last of the seventeen reads, matching the final writeValue(editOnline).
            instance.editOnline = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        // Required by Parcelable.Creator for arrays, and the slots start as null.
        public File[] newArray(int size) {
            return (new File[size]);
        }

    };

    /**
     * No args constructor for use in serialization
     *
     */
    public File() {
    }

    /**
     * Takes the seventeen values in the same order as the fields are declared. No argument is
     * checked, so any may be null.
     */
    public File(String fileId, String name, Integer groupID, String extension, String size, String views, String version, String downloads, String dateModified, String access, String link, String downloadLink, String streamingLink, String tempStreamingLink, String thumbLink, String password, Integer editOnline) {
        this.fileId = fileId;
        this.name = name;
        this.groupID = groupID;
        this.extension = extension;
        this.size = size;
        this.views = views;
        this.version = version;
        this.downloads = downloads;
        this.dateModified = dateModified;
        this.access = access;
        this.link = link;
        this.downloadLink = downloadLink;
        this.streamingLink = streamingLink;
        this.tempStreamingLink = tempStreamingLink;
        this.thumbLink = thumbLink;
        this.password = password;
        this.editOnline = editOnline;
    }

    /**
     *
     * @return
     * The fileId
     */
    public String getFileId() {
        return fileId;
    }

    /**
     *
     * @param fileId
     * The FileId
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     *
     * @param fileId
     * The FileId
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withFileId(String fileId) {
        // Mutates this object and returns it, not a copy, so a chain like new
        // File().withFileId(id).withName(n) fills one instance. Changing fileId this way also
        // changes the equals and hashCode result, so do it before the object goes into a HashSet
        // or becomes a HashMap key.
        this.fileId = fileId;
        return this;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @param name
     * The Name
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withName(String name) {
        this.name = name;
        return this;
    }

    /**
     *
     * @return
     * The groupID
     */
    public Integer getGroupID() {
        return groupID;
    }

    /**
     *
     * @param groupID
     * The GroupID
     */
    public void setGroupID(Integer groupID) {
        this.groupID = groupID;
    }

    /**
     *
     * @param groupID
     * The GroupID
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withGroupID(Integer groupID) {
        this.groupID = groupID;
        return this;
    }

    /**
     *
     * @return
     * The extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     *
     * @param extension
     * The Extension
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     *
     * @param extension
     * The Extension
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withExtension(String extension) {
        this.extension = extension;
        return this;
    }

    /**
     *
     * @return
     * The size
     */
    public String getSize() {
        return size;
    }

    /**
     *
     * @param size
     * The Size
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     *
     * @param size
     * The Size
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withSize(String size) {
        this.size = size;
        return this;
    }

    /**
     *
     * @return
     * The views
     */
    public String getViews() {
        return views;
    }

    /**
     *
     * @param views
     * The Views
     */
    public void setViews(String views) {
        this.views = views;
    }

    /**
     *
     * @param views
     * The Views
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withViews(String views) {
        this.views = views;
        return this;
    }

    /**
     *
     * @return
     * The version
     */
    public String getVersion() {
        return version;
    }

    /**
     *
     * @param version
     * The Version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     *
     * @param version
     * The Version
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     *
     * @return
     * The downloads
     */
    public String getDownloads() {
        return downloads;
    }

    /**
     *
     * @param downloads
     * The Downloads
     */
    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    /**
     *
     * @param downloads
     * The Downloads
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withDownloads(String downloads) {
        this.downloads = downloads;
        return this;
    }

    /**
     *
     * @return
     * The dateModified
     */
    public String getDateModified() {
        return dateModified;
    }

    /**
     *
     * @param dateModified
     * The DateModified
     */
    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    /**
     *
     * @param dateModified
     * The DateModified
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withDateModified(String dateModified) {
        this.dateModified = dateModified;
        return this;
    }

    /**
     *
     * @return
     * The access
     */
    public String getAccess() {
        return access;
    }

    /**
     *
     * @param access
     * The Access
     */
    public void setAccess(String access) {
        this.access = access;
    }

    /**
     *
     * @param access
     * The Access
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withAccess(String access) {
        this.access = access;
        return this;
    }

    /**
     *
     * @return
     * The link
     */
    public String getLink() {
        return link;
    }

    /**
     *
     * @param link
     * The Link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     *
     * @param link
     * The Link
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withLink(String link) {
        this.link = link;
        return this;
    }

    /**
     *
     * @return
     * The downloadLink
     */
    public String getDownloadLink() {
        return downloadLink;
    }

    /**
     *
     * @param downloadLink
     * The DownloadLink
     */
    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    /**
     *
     * @param downloadLink
     * The DownloadLink
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
        return this;
    }

    /**
     *
     * @return
     * The streamingLink
     */
    public String getStreamingLink() {
        return streamingLink;
    }

    /**
     *
     * @param streamingLink
     * The StreamingLink
     */
    public void setStreamingLink(String streamingLink) {
        this.streamingLink = streamingLink;
    }

    /**
     *
     * @param streamingLink
     * The StreamingLink
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withStreamingLink(String streamingLink) {
        this.streamingLink = streamingLink;
        return this;
    }

    /**
     *
     * @return
     * The tempStreamingLink
     */
    public String getTempStreamingLink() {
        return tempStreamingLink;
    }

    /**
     *
     * @param tempStreamingLink
     * The TempStreamingLink
     */
    public void setTempStreamingLink(String tempStreamingLink) {
        this.tempStreamingLink = tempStreamingLink;
    }

    /**
     *
     * @param tempStreamingLink
     * The TempStreamingLink
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withTempStreamingLink(String tempStreamingLink) {
        this.tempStreamingLink = tempStreamingLink;
        return this;
    }

    /**
     *
     * @return
     * The thumbLink
     */
    public String getThumbLink() {
        return thumbLink;
    }

    /**
     *
     * @param thumbLink
     * The ThumbLink
     */
    public void setThumbLink(String thumbLink) {
        this.thumbLink = thumbLink;
    }

    /**
     *
     * @param thumbLink
     * The ThumbLink
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withThumbLink(String thumbLink) {
        this.thumbLink = thumbLink;
        return this;
    }

    /**
     *
     * @return
     * The password
     */
    public String getPassword() {
        return password;
    }

    /**
     *
     * @param password
     * The Password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     *
     * @param password
     * The Password
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     *
     * @return
     * The editOnline
     */
    public Integer getEditOnline() {
        return editOnline;
    }

    /**
     *
     * @param editOnline
     * The EditOnline
     */
    public void setEditOnline(Integer editOnline) {
        this.editOnline = editOnline;
    }

    /**
     *
     * @param editOnline
     * The EditOnline
     * @return com.zalnenor.opendrive.network.pojo.folder.File
     */
    public File withEditOnline(Integer editOnline) {
        this.editOnline = editOnline;
        return this;
    }

    /**
     * Writes the fields one by one with writeValue, which tags each value with its type and
     * accepts null. This order is the contract createFromParcel reads back, so a new field must be
     * added at the same position in both. flags is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(fileId);
        dest.writeValue(name);
        // The Integer goes through writeValue's boxed path, so a null groupID survives the round
        // trip.
        dest.writeValue(groupID);
        dest.writeValue(extension);
        dest.writeValue(size);
        dest.writeValue(views);
        dest.writeValue(version);
        dest.writeValue(downloads);
        dest.writeValue(dateModified);
        dest.writeValue(access);
        dest.writeValue(link);
        dest.writeValue(downloadLink);
        dest.writeValue(streamingLink);
        dest.writeValue(tempStreamingLink);
        dest.writeValue(thumbLink);
        dest.writeValue(password);
        // Last value written. A field added after this must also be read after editOnline in
        // createFromParcel.
        dest.writeValue(editOnline);
    }

    /**
     * Returns 0 because no file descriptors or other special objects are written.
     */
    public int describeContents() {
        return  0;
    }

    // Equality is by file id only, so the hash must depend on the id alone
    @Override
    public int hashCode() {
        // Guava's varargs Objects.hashCode hashes a one-element array, so a null fileId gives 31
        // (31 * 1 + 0) and a non-null one gives 31 + fileId.hashCode().
        return Objects.hashCode(fileId);
    }

    /**
     * Two Files are equal when they are the same class and their fileId values match, with all
     * other fields ignored.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument returns false before getClass is called on it.
        if(obj == null) {
            return false;
        }

        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain File, even with the same fileId.
        if(getClass() != obj.getClass()) {
            return false;
        }

        File file = (File) obj;
        // Guava's Objects.equal treats two nulls as equal, so two Files whose fileId is null
        // compare equal; for example, new File() equals new File().
        return Objects.equal(fileId, file.fileId);
    }
}
