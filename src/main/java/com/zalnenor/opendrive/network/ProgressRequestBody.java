/*
 * Sends one in-memory chunk of a file as a request body and reports upload progress for the whole
 * file. writeTo copies the chunk to the sink in 2048-byte pieces and posts a ProgressUpdater to
 * the main thread for each piece. The updater turns the bytes sent into a percentage and calls
 * either onUploadProgress or onUploadFinished.
 */
package com.zalnenor.opendrive.network;

import android.os.Handler;
import android.os.Looper;

import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.SLog;
import com.zalnenor.opendrive.util.UploadTrackCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private UploadTrackCallback mUploadTrackCallback;

    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private long mTotalFileSize;
    private long mUploadedByNow;
    private String mMimeType;

    private byte[] mBuffer;

    /**
     * totalFileSize and uploadedByNow place this chunk within the whole file; the total must be
     * above zero or the percentage division throws.
     */
    ProgressRequestBody(
            byte[] buffer,
            UploadTrackCallback uploadTrackCallback,
            long totalFileSize,
            long uploadedByNow,
            String mimeType
    ) {
        mBuffer = buffer;
        mUploadTrackCallback = uploadTrackCallback;
        mTotalFileSize = totalFileSize;
        mUploadedByNow = uploadedByNow;
        mMimeType = mimeType;


        if (!Helper.checkIfStringIsValid(mimeType))
            mMimeType = "application/octet-stream";

        SLog.d("onProgressUpdate", mUploadedByNow + " / " + mTotalFileSize);
    }

    @Override
    public MediaType contentType() {

        SLog.d("mimetype_upload", "mimeType: " + mMimeType);
        return MediaType.parse(mMimeType);
    }

    @Override
    public long contentLength() throws IOException {
        // The length is that of this chunk only, not of the whole file.
        return mBuffer.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        SLog.d("27ygrhjgf","writeto");
        long uploaded = 0;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        InputStream in = new ByteArrayInputStream(mBuffer);
        int read;
        // Posting to the main looper runs the callback on the main thread, whatever thread writeTo
        // runs on.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            while ((read = in.read(buffer)) != -1) {
                // Each report counts the bytes before the current piece: with uploadedByNow 4096
                // and a total of 10000, the first piece reports 40% and a full 4096-byte chunk
                // ends at 81%.
                handler.post(
                        new ProgressUpdater(uploaded + mUploadedByNow, mTotalFileSize)
                );
                uploaded += read;
                sink.write(buffer, 0, read);
            }
            // Once more with the whole chunk counted, so the last chunk reports the whole file.
            handler.post(
                    new ProgressUpdater(uploaded + mUploadedByNow, mTotalFileSize)
            );
        } finally {
            in.close();
        }


    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }
        @Override
        public void run() {
            int percent = (int) (mUploaded * 100 / mTotal);
            SLog.d("27ygrhjgf",""+percent);
            // Reaching 100, as 10000 of 10000 bytes does, switches to onUploadFinished, so a chunk
            // finishes the upload only once its end reaches the total.
            if (percent < 100)
                mUploadTrackCallback.onUploadProgress(percent);
                else
                mUploadTrackCallback.onUploadFinished();

        }
    }

}
