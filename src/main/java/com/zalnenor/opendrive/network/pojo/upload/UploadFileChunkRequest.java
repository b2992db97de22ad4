/*
 * Carries one chunk of a file upload: ids, the temporary location, the chunk offset and size, the
 * source file, and an optional multipart part. The values are set through a chained Builder. The
 * string getters return each stored value wrapped as a new okhttp RequestBody with the multipart
 * form-data media type. This lets them be sent directly as parts of a multipart request. Offset
 * and size are passed as strings, so no numeric check is done here.
 */
package com.zalnenor.opendrive.network.pojo.upload;

import com.zalnenor.opendrive.util.ProgressCallback;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadFileChunkRequest {

    private String sessionId;
    private String fileId;
    private String tempLocation;
    private String chunkOffset;
    private String chunkSize;
    private File file;
    /**
     * transient keeps the prebuilt part out of Java serialization, and Gson skips transient fields
     * by default.
     */
    private transient MultipartBody.Part part;
    private ProgressCallback progressCallback;

    private UploadFileChunkRequest(Builder builder) {
        sessionId = builder.sessionId;
        fileId = builder.fileId;
        tempLocation = builder.tempLocation;
        chunkOffset = builder.chunkOffset;
        chunkSize = builder.chunkSize;
        file = builder.file;
        part = builder.part;
        progressCallback = builder.progressCallback;
    }

    /**
     * Returns the part given to withPart, or null if the builder never received one.
     */
    public MultipartBody.Part getPart() {
        return part;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each call creates a new RequestBody from the stored string, labelled with the multipart
     * form-data media type; the same pattern applies to the four getters below.
     */
    public RequestBody getSessionId() {
        return RequestBody.create(MultipartBody.FORM, sessionId);
    }

    public RequestBody getFileId() {
        return RequestBody.create(MultipartBody.FORM, fileId);
    }

    public RequestBody getTempLocation() {
        return RequestBody.create(MultipartBody.FORM, tempLocation);
    }

    /**
     * The offset goes out as whatever text the caller supplied; no parsing or bounds check is
     * done.
     */
    public RequestBody getChunkOffset() {
        return RequestBody.create(MultipartBody.FORM, chunkOffset);
    }

    public RequestBody getChunkSize() {
        return RequestBody.create(MultipartBody.FORM, chunkSize);
    }

    /**
     * Returns the java.io.File reference held; the file itself is not opened or read here.
     */
    public File getFile() {
        return file;
    }

    public MultipartBody.Part getMultiPart() {
        return null;
    }

    public static final class Builder {
        private String sessionId;
        private String fileId;
        private String tempLocation;
        private String chunkOffset;
        private String chunkSize;
        private File file;
        private MultipartBody.Part part;
        private ProgressCallback progressCallback;
        private ProgressCallback mProgressCallback;

        private Builder() {
        }

        public Builder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder withFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder withTempLocation(String tempLocation) {
            this.tempLocation = tempLocation;
            return this;
        }

        public Builder withChunkOffset(String chunkOffset) {
            this.chunkOffset = chunkOffset;
            return this;
        }

        public Builder withChunkSize(String chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        public Builder withFile(File file) {
            this.file = file;
            return this;
        }

        /**
         * Stores an already built multipart part; the builder does not create one from the file.
         */
        public Builder withPart(MultipartBody.Part part) {
            this.part = part;
            return this;
        }

        public Builder withProgressCallback(ProgressCallback progressCallback) {
            this.progressCallback = progressCallback;
            return this;
        }

        /**
         * Copies the builder's current values into a new request on every call.
         */
        public UploadFileChunkRequest build() {
            return new UploadFileChunkRequest(this);
        }
    }
}
