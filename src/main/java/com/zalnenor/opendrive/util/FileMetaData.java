/*
 * Gathers a picked file's name, size and MIME type, either from the file itself for a file URI or
 * through the ContentResolver for a content URI. It then opens and closes one stream to prove the
 * bytes can be read before returning the object. Any failure on the way goes to the listener as
 * ERROR_UNREADABLE with the best name known so far, and the caller gets null. After creation the
 * fields are only read; getInputStream opens a new stream on each call, and the caller must close
 * it.
 */
package com.zalnenor.opendrive.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Name, size and MIME type of a picked file (a content or file URI in an Intent's data), and a
 * fresh stream of its bytes.
 */
public class FileMetaData {

    /** The URI cannot be read: no such file, no provider row, or no stream. */
    public static final int ERROR_UNREADABLE = 1;

    public interface MetadaDataListener {
        void onPickError(int errorCode, String filename, String logData);
    }

    private Uri uri;
    private String filename;
    private long size;
    private String mimeType;

    private FileMetaData(Uri uri, String filename, long size, String mimeType) {
        this.uri = uri;
        this.filename = filename;
        this.size = size;
        this.mimeType = mimeType;
    }

    /**
     * Null, after telling the listener, when the data URI cannot be read.
     */
    public static FileMetaData generateFileMetadata(Intent data, Context context, MetadaDataListener listener) {
        Uri uri = data != null ? data.getData() : null;
        // Taken before any lookup, so a failure later still reports a name; the file branch and
        // the cursor replace it with the real one.
        String name = uri != null ? uri.getLastPathSegment() : null;
        try {
            if (uri == null) {
                throw new IOException("No file given");
            }
            long size;
            String mimeType;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (!file.isFile()) {
                    throw new IOException("No such file: " + file);
                }
                name = file.getName();
                size = file.length();
                mimeType = FileTypeUtil.getInstance().getMimeType(name);
            } else {
                // The projection's order fixes the column indexes read below: 0 is the display
                // name and 1 the size. The try-with-resources closes the cursor whether or not a
                // row is found.
                try (Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                    if (cursor == null || !cursor.moveToFirst()) {
                        throw new IOException("No such document: " + uri);
                    }
                    name = cursor.getString(0);
                    size = cursor.getLong(1);
                }
                // The provider's own type wins; only when it declares none is the type guessed
                // from the name's extension.
                mimeType = context.getContentResolver().getType(uri);
                if (mimeType == null) {
                    mimeType = FileTypeUtil.getInstance().getMimeType(name);
                }
            }
            FileMetaData metaData = new FileMetaData(uri, name, size, mimeType);
            // The probe is opened and at once closed only so an unreadable URI fails here; callers
            // open their own streams later.
            InputStream probe = metaData.getInputStream(context);
            if (probe == null) {
                throw new IOException("Cannot open " + uri);
            }
            probe.close();
            return metaData;
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onPickError(ERROR_UNREADABLE, name, e.toString());
            }
            return null;
        }
    }

    /**
     * A new stream from the start of the file each call; null when it cannot be opened.
     */
    public BufferedInputStream getInputStream(Context context) {
        try {
            // ContentResolver.openInputStream accepts file URIs as well as content URIs, so both
            // kinds handled above are read here.
            InputStream in = context.getContentResolver().openInputStream(uri);
            return in != null ? new BufferedInputStream(in) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public void printAll() {
        SLog.d("FileMetaData", "uri: " + uri + ", name: " + filename + ", size: " + size + ", mime: " + mimeType);
    }

    public Uri getUri() {
        return uri;
    }

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }
}
