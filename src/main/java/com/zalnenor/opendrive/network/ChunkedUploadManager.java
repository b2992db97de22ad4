/*
 * Uploads one file, picked through an Intent, to a chosen server folder in fixed-size pieces. The
 * Builder collects the folder id, callback, intent and context, and build() immediately reads the
 * file metadata, works out the chunk count and opens an input stream. startUploadProcess then runs
 * four server steps, each started only from the previous step's success callback: create the file,
 * open it for upload, send the chunks one after another from the same stream, and close the
 * upload. These callbacks share the file id and temp location from the create step, the chunk
 * index and the stream position. Every phase, error and final result is reported to the
 * UploadTrackCallback.
 */
package com.zalnenor.opendrive.network;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileRequest;
import com.zalnenor.opendrive.network.pojo.upload.CreateFileResponse;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadRequest;
import com.zalnenor.opendrive.network.pojo.upload.OpenFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkRequest;
import com.zalnenor.opendrive.network.pojo.upload.UploadFileChunkResponse;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.CustomEventUtil;
import com.zalnenor.opendrive.util.FileMetaData;
import com.zalnenor.opendrive.util.SLog;
import com.zalnenor.opendrive.util.UploadTrackCallback;

import java.io.BufferedInputStream;
import java.io.IOException;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChunkedUploadManager {

    /**
     * Phase codes passed to onUploadPhase. Codes 0 to 4 are reported in order as the upload
     * advances. Code 5 is reported when a chunk call is canceled or a chunk response is
     * unsuccessful.
     */
    public static final int PHASE_UPLOAD_STARTED = 0;
    public static final int PHASE_CREATE_FILE = 1;
    public static final int PHASE_OPEN_UPLOAD = 2;
    public static final int PHASE_CHUNKED_UPLOAD = 3;
    public static final int PHASE_CLOSE_FILE = 4;
    public static final int PHASE_CANCELED = 5;

    private String mTempLocation;
    private String mFolderId;
    private Intent mIntent;
    private Context mContext;

    /**
     * Bytes per chunk, 500000 in decimal. It is both the size of every full chunk and the stride
     * for chunk offsets, so chunk n starts at n * 500000.
     */
    @Expose
    private int CHUNK_SIZE = 500000;//500KB

    /**
     * Bytes in the final short chunk, or 0 when the file size is an exact multiple of CHUNK_SIZE.
     */
    private int mLastChunkSize;
    /**
     * Total number of chunk requests to send; 0 for an empty file.
     */
    private int mRequestsCount;
    private int mCurrentChunkSize;
    /**
     * Zero-based index of the chunk being sent. It picks both the chunk size and the offset, and
     * it advances only after the server accepts a chunk.
     */
    private int mCurrentRequest;
    private String mFileId;
    private static final String TAG = "ChunkedUploadClz";
    /**
     * Read sequentially: each getFileData call takes the next bytes, so chunks must be built in
     * index order. That holds because the next chunk starts only from the previous chunk's success
     * callback.
     */
    private transient BufferedInputStream mStream;
    /**
     * The only call cancelOngoingRequest can cancel; it is replaced each time a new chunk is sent.
     */
    private Call<UploadFileChunkResponse> mCurrentChunkUploadRequest;
    private FileMetaData mFileMetaData;
    /**
     * Running sum of the byte counts the server reports per chunk, handed to each
     * ProgressRequestBody as the bytes already sent.
     */
    private long allWritten;
    private transient UploadTrackCallback mUploadTrackCallback;
    /**
     * Set from a successful close response and kept until clearLastUploadedFile.
     */
    private CloseFileUploadResponse mLastUploadedFile;
    private FileMetaData.MetadaDataListener mMetadaDataListener;

    /**
     * build() ends here, so create() runs during construction and reads the builder's intent,
     * context and callback at that moment.
     */
    private ChunkedUploadManager(Builder builder) {
        this.mFolderId = builder.mFolderId;
        this.mUploadTrackCallback = builder.mUploadTrackCallback;
        this.mIntent = builder.mIntent;
        this.mContext = builder.mContext;

        create();
    }

    /**
     * Works out the chunk plan from the file size. Example: 1200000 bytes gives count 2.4, so 2
     * full requests plus a last chunk of 1200000 - 2*500000 = 200000, and the fraction raises the
     * count to 3. A 1000000-byte file gives 2.0, a last size of 0 and 2 full chunks. An empty file
     * gives 0 requests.
     */
    private void create() {
        mFileMetaData = FileMetaData.generateFileMetadata(mIntent, mContext, mUploadTrackCallback);
        // Without metadata no stream is opened, so startUploadProcess later does nothing.
        if (mFileMetaData == null) return;
        mFileMetaData.printAll();
        mCurrentRequest = 0;
        double count = (double) mFileMetaData.getSize() / (double) CHUNK_SIZE;
        SLog.d(TAG, "double count = " + count);
        mRequestsCount = (int) count;
        allWritten = 0;
        // The multiplication is done in long so large files do not overflow int. The remainder is
        // below CHUNK_SIZE, so it fits back into an int.
        mLastChunkSize = (int) (mFileMetaData.getSize() - ((long) CHUNK_SIZE * mRequestsCount));
        // a partial trailing chunk needs one more request
        if (count % 1 != 0) {
            mRequestsCount++;
            SLog.d(TAG, "count is not round, increase the requests count: " + mRequestsCount);
        } else
            SLog.d(TAG, "count is round, leave the requests count as is: " + mRequestsCount);
        SLog.d(TAG, "last chunk size: " + mLastChunkSize);
        // Opened once here; getFileData reopens it only if it is still null.
        mStream = mFileMetaData.getInputStream(mContext);
    }

    /**
     * Entry point after build(). When the stream is null, nothing is sent and no callback fires;
     * otherwise the callback must be non-null because it is called at once.
     */
    public void startUploadProcess() {
        if (mStream != null) {
            SLog.d("multichoice_upl", "now uploading " + mIntent.getData());
            mUploadTrackCallback.onUploadPhase(PHASE_UPLOAD_STARTED, mFileMetaData.getFilename());
            createFileRequest();
        } else return;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Sends chunk mCurrentRequest. On success it either recurses for the next index or closes the
     * upload.
     */
    private void uploadChunks() {
        // The chained calls run left to right, so withPart(getFileData()) runs before
        // withChunkSize. That order matters because getFileData sets mCurrentChunkSize; moving the
        // size earlier would send the previous chunk's size. The offset is computed in long: index
        // 5000 times 500000 is 2500000000, which is past the int range.
        UploadFileChunkRequest upload = UploadFileChunkRequest.newBuilder()
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withFileId(mFileId)
                .withTempLocation(mTempLocation)
                .withPart(getFileData())
                .withChunkSize(String.valueOf(mCurrentChunkSize))
                .withChunkOffset(String.valueOf((long) mCurrentRequest * CHUNK_SIZE))
                .build();
        SLog.d(TAG, "Request JSON: \n" + new Gson().toJson(upload));
        mCurrentChunkUploadRequest = ProxyService.uploadFileChunk(upload);
        mCurrentChunkUploadRequest.enqueue(new Callback<UploadFileChunkResponse>() {
            @Override
            public void onResponse(Call<UploadFileChunkResponse> call, Response<UploadFileChunkResponse> response) {
                // A canceled call can still land in onResponse or onFailure. Both the delivered
                // call and the stored current call are checked, and a cancel is reported as
                // PHASE_CANCELED without touching the counters.
                if (call.isCanceled() || ((mCurrentChunkUploadRequest != null) && mCurrentChunkUploadRequest.isCanceled())) {
                    mUploadTrackCallback.onUploadPhase(PHASE_CANCELED, mFileMetaData.getFilename());
                    return;
                }
                if (response.isSuccessful()) {
                    SLog.d(TAG, "Successful response: " + response.body().getTotalWritten());
                    allWritten += response.body().getTotalWritten();
                    SLog.d(TAG, "allWritten: " + allWritten);
                    SLog.d(TAG, "mCurrentRequest: " + mCurrentRequest);
                    SLog.d(TAG, "mRequestsCount: " + mRequestsCount);
                    // The index runs from 0 to mRequestsCount - 1. With 3 requests, success at
                    // index 0 or 1 starts the next chunk, and success at index 2 closes the
                    // upload.
                    if (mCurrentRequest != mRequestsCount - 1) {
                        mCurrentRequest++;
                        uploadChunks();
                    } else {
                        try {
                            // The stream is closed once the last chunk is accepted, before the
                            // close request; an error while closing is only printed.
                            mStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        SLog.d(TAG, "no more chunks to upload, closing file upload...");
                        closeFileUpload();
                    }
                } else {
                    // An HTTP error on a chunk stops the upload and is reported as PHASE_CANCELED
                    // rather than through onUploadError; no retry follows.
                    SLog.d(TAG, "Unsuccessful response: " + ErrorUtils.parseError(response.errorBody()));
                    mUploadTrackCallback.onUploadPhase(PHASE_CANCELED, mFileMetaData.getFilename());
                }
                SLog.d(TAG, "--------------------------------------------------------------------------------------\n");
            }

            @Override
            public void onFailure(Call<UploadFileChunkResponse> call, Throwable t) {
                if (call.isCanceled() || ((mCurrentChunkUploadRequest != null) && mCurrentChunkUploadRequest.isCanceled())) {
                    mUploadTrackCallback.onUploadPhase(PHASE_CANCELED, mFileMetaData.getFilename());
                    return;
                }
                // Failures that are not cancellations go to onUploadError together with the
                // intent, so the caller can tell which file failed.
                mUploadTrackCallback.onUploadError(ErrorUtils.parseError(t), mIntent);
            }
        });
    }


    /**
     * Reads the next chunk from the stream and wraps it as the file_data multipart part; returns
     * null after an IOException.
     */
    private MultipartBody.Part getFileData() {
        byte[] array;
        try {
            if (mStream == null) mStream = mFileMetaData.getInputStream(mContext);
            // Only the last index takes the short size, and only when there is a remainder. In the
            // 1200000-byte example, index 2 gets 200000 while indexes 0 and 1 get 500000.
            if (mLastChunkSize != 0) {
                if (mCurrentRequest == mRequestsCount - 1)
                    mCurrentChunkSize = mLastChunkSize;
                else
                    mCurrentChunkSize = CHUNK_SIZE;
            } else
                mCurrentChunkSize = CHUNK_SIZE;
            SLog.d(TAG, "About to initialize byte array with size of: " + mCurrentChunkSize);
            array = new byte[mCurrentChunkSize];
            // One read may return fewer bytes than asked, so reads go on until the chunk is full
            // or the stream ends.
            int filled = 0;
            for (int read; filled < array.length && (read = mStream.read(array, filled, array.length - filled)) != -1; ) {
                filled += read;
            }
            if (filled > 0) SLog.d(TAG, "Read!");
            SLog.d(TAG, "Prepared request: " + mCurrentRequest);
            SLog.d(TAG, "Bytes read: " + array.length);
            // The part is named file_data and carries the file name and MIME type.
            // ProgressRequestBody receives the whole file size and allWritten alongside the chunk
            // bytes.
            return MultipartBody.Part.createFormData("file_data", mFileMetaData.getFilename(), new ProgressRequestBody(array, mUploadTrackCallback, mFileMetaData.getSize(), allWritten, mFileMetaData.getMimeType()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Last server step, reached after the final chunk or straight from openFileForUpload for an
     * empty file. It sends the file id, total size and temp location from the create step. On
     * success it stores the response in mLastUploadedFile and reports it with the intent; any
     * error goes to onUploadClosedError.
     */
    private void closeFileUpload() {
        mUploadTrackCallback.onUploadPhase(PHASE_CLOSE_FILE, mFileMetaData.getFilename());
        CloseFileUploadRequest close = CloseFileUploadRequest.newBuilder()
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withFileId(mFileId)
                .withFileSize(String.valueOf(mFileMetaData.getSize()))
                .withTempLocation(mTempLocation)
                .build();
        SLog.d("Chunkzz", "Close file request: " + new Gson().toJson(close));
        Call closeFileUploadResponseCall = ProxyService.closeFileUpload(close);
        closeFileUploadResponseCall.enqueue(new Callback<CloseFileUploadResponse>() {
            @Override
            public void onResponse(Call<CloseFileUploadResponse> call, Response<CloseFileUploadResponse> response) {
                // A canceled close call reports nothing to the callback.
                if (call.isCanceled() || (closeFileUploadResponseCall != null && closeFileUploadResponseCall.isCanceled()))
                    return;
                if (response.isSuccessful()) {
                    SLog.d("Chunkzz", "Close success response: " + new Gson().toJson(response.body()));
                    mLastUploadedFile = response.body();
                    mUploadTrackCallback.onUploadClosedSuccessfully(response.body(), mIntent);
                } else {
                    mUploadTrackCallback.onUploadClosedError(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<CloseFileUploadResponse> call, Throwable t) {
                if (call.isCanceled() || (closeFileUploadResponseCall != null && closeFileUploadResponseCall.isCanceled()))
                    return;
                mUploadTrackCallback.onUploadClosedError(ErrorUtils.parseError(t));
            }
        });
    }

    public UploadTrackCallback getUploadTrackCallback() {
        return mUploadTrackCallback;
    }

    /**
     * First server step. On success it stores the file id and temp location that every later
     * request carries, then opens the file for upload. An HTTP error or failure goes to
     * onUploadError, and a canceled call reports nothing.
     */
    private void createFileRequest() {
        mUploadTrackCallback.onUploadPhase(PHASE_CREATE_FILE, mFileMetaData.getFilename());
        Call createFileCall = ProxyService.createFile(CreateFileRequest.newBuilder()
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withFolderId(mFolderId)
                .withFileSize(String.valueOf(mFileMetaData.getSize()))
                .withFileName(mFileMetaData.getFilename())
                .build());
        SLog.d("ksfjjhfjkdhf", createFileCall.getClass().toString());
        createFileCall.enqueue(new Callback<CreateFileResponse>() {
            @Override
            public void onResponse(Call<CreateFileResponse> call, Response<CreateFileResponse> response) {
                if (call.isCanceled() || (createFileCall != null && createFileCall.isCanceled()))
                    return;
                if (response.isSuccessful()) {
                    mFileId = response.body().getFileId();
                    mTempLocation = response.body().getTempLocation();

                    openFileForUpload(response.body());
                } else {
                    mUploadTrackCallback.onUploadError(ErrorUtils.parseError(response.errorBody()), mIntent);
                }
            }

            @Override
            public void onFailure(Call<CreateFileResponse> call, Throwable t) {
                if (call.isCanceled() || (createFileCall != null && createFileCall.isCanceled()))
                    return;
                mUploadTrackCallback.onUploadError(ErrorUtils.parseError(t), mIntent);
            }
        });
    }

    /**
     * Second step: opens the file id from the create response with the total size. On success it
     * reports PHASE_CHUNKED_UPLOAD before choosing between sending chunks and closing at once.
     * Errors go to onUploadError and are also logged through CustomEventUtil with the file name
     * and size.
     */
    private void openFileForUpload(CreateFileResponse response) {
        mUploadTrackCallback.onUploadPhase(PHASE_OPEN_UPLOAD, mFileMetaData.getFilename());
        Call openFileUploadResponseCall = ProxyService.openFileUpload(OpenFileUploadRequest.newBuilder()
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withFileId(response.getFileId()).withFileSize(String.valueOf(mFileMetaData.getSize())).build());
        openFileUploadResponseCall.enqueue(new Callback<OpenFileUploadResponse>() {
            @Override
            public void onResponse(Call<OpenFileUploadResponse> call, Response<OpenFileUploadResponse> response) {


                if (call.isCanceled() || (openFileUploadResponseCall != null && openFileUploadResponseCall.isCanceled()))
                    return;
                if (response.isSuccessful()) {
                    mUploadTrackCallback.onUploadPhase(PHASE_CHUNKED_UPLOAD, mFileMetaData.getFilename());
                    // An empty file has no chunk to send, so its upload is closed at once.
                    if (mRequestsCount == 0) {
                        closeFileUpload();
                    } else {
                        uploadChunks();
                    }
                } else {
                    // The error body can be read only once, so its text is kept for both uses.
                    String error = ErrorUtils.parseError(response.errorBody());
                    mUploadTrackCallback.onUploadError(error, mIntent);
                    CustomEventUtil.eventUploadFailed(mFileMetaData.getFilename(), error, String.valueOf(mFileMetaData.getSize()), mContext);
                }
            }

            @Override
            public void onFailure(Call<OpenFileUploadResponse> call, Throwable t) {


                if (call.isCanceled() || (openFileUploadResponseCall != null && openFileUploadResponseCall.isCanceled()))
                    return;
                mUploadTrackCallback.onUploadError(ErrorUtils.parseError(t), mIntent);
                CustomEventUtil.eventUploadFailed(mFileMetaData.getFilename(), ErrorUtils.parseError(t), String.valueOf(mFileMetaData.getSize()), mContext);
            }
        });
    }

    /**
     * Cancels only the chunk call in flight; the create, open and close calls are held in locals
     * and keep running. The canceled chunk's callback then reports PHASE_CANCELED.
     */
    public void cancelOngoingRequest() {
        if (mCurrentChunkUploadRequest != null)
            mCurrentChunkUploadRequest.cancel();
    }

    /**
     * Null until a close succeeds, and null again after clearLastUploadedFile.
     */
    public CloseFileUploadResponse getLastUploadedFile() {
        return mLastUploadedFile;
    }

    public void clearLastUploadedFile() {
        mLastUploadedFile = null;
    }

    public String getFolderId() {
        return mFolderId;
    }

    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Collects the four inputs. Because build() runs create() at once, the intent and context must
     * be set before build(), and the callback must be set before startUploadProcess.
     */
    public static final class Builder {
        private String mFolderId;
        private UploadTrackCallback mUploadTrackCallback;
        private Intent mIntent;
        private Context mContext;

        private Builder() {
        }

        public Builder withFolderId(String val) {
            mFolderId = val;
            return this;
        }

        public Builder withUploadTrackCallback(UploadTrackCallback val) {
            mUploadTrackCallback = val;
            return this;
        }

        public Builder withIntent(Intent val) {
            mIntent = val;
            return this;
        }

        public Builder withContext(Context val) {
            mContext = val;
            return this;
        }

        public ChunkedUploadManager build() {
            return new ChunkedUploadManager(this);
        }
    }
}
