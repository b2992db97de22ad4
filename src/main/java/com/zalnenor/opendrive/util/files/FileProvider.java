/*
 * Downloads files by id into a folder on external storage, checks whether a name is already there,
 * and opens it in-app or through a chooser for another app. A call to open uses the local copy if
 * a file of that name exists; otherwise download enqueues a network request and keeps it in a
 * shared field so cancelOngoingRequest can stop it. The response body is written to disk on a
 * background task, and the result is reported through a DownloadData listener. One shared instance
 * is kept per process, built from the first Context passed to with. It also maps names to a coarse
 * type, splits names at their last dot, and deletes offline and cache folders.
 */
package com.zalnenor.opendrive.util.files;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class provides some handy methods for managing, requesting and reading files.
 */
public class FileProvider {

    /**
     * Coarse type labels returned by getFileType; TYPE_NONE covers any extension not listed there.
     */
    public static final String TYPE_VIDEO = "Video";
    public static final String TYPE_AUDIO = "Audio";
    public static final String TYPE_TXT = "Text";
    public static final String TYPE_IMAGE = "Image";
    public static final String TYPE_PDF = "PDF";
    public static final String TYPE_NONE = "None";
    /**
     * Set on the first call to with; later calls reuse it and ignore their Context.
     */
    private static FileProvider sInstance;
    private static final String TAG = "FileProvider";
    /**
     * Folder name under the external storage root that holds downloaded files.
     */
    private static final String DOWNLOAD_FOLDER = "OpenDrive2";

    private Context mContext;
    /**
     * Parsed from R.xml.mimetypes on first use by openExternal, then kept for later calls.
     */
    private MimeTypes mMimeTypes;
    /**
     * Request in flight, read by cancelOngoingRequest and by the callbacks to detect cancellation;
     * cleared when the background write finishes.
     */
    private Call<ResponseBody> mCurrentDownloadRequest;

    private FileProvider(Context context) {
        mContext = context;
    }


    /**
     * Returns the shared instance, creating it with the given Context only when none exists yet.
     */
    public static FileProvider with(Context context) {
        if (sInstance == null) {
            sInstance = new FileProvider(context);
        }
        return sInstance;
    }

    /**
     * A file counts as downloaded if any file of that name is in the download folder. A missing
     * file goes through download, which reports later. A present file reports onDownload at once,
     * after the viewer is opened when openExternal is set.
     */
    public void open(String fileId, String fileName, boolean openExternal, DownloadData listener) {
        SLog.d(TAG, "open: " + fileName);
        boolean fileExists = doesFileExists(fileName);
        SLog.d(TAG, "exists: " + fileExists);
        if (!fileExists) {
            download(fileId, fileName, openExternal, listener);
        } else {
            if (openExternal) {
                openExternal(fileName);
                listener.onDownload();
            } else {
                if (listener != null)
                    listener.onDownload();
            }

        }

    }

    /**
     * Cancelling makes the enqueued call end in onFailure, where the cancelled state turns it into
     * onCancel rather than onError.
     */
    public void cancelOngoingRequest() {
        if (mCurrentDownloadRequest != null) {
            mCurrentDownloadRequest.cancel();
        }
    }


    /**
     * Matches on the lower-cased extension text, e.g. "Clip.MP4" becomes ".mp4" and returns
     * TYPE_VIDEO; a name with no dot gives "" and TYPE_NONE.
     */
    public static String getFileType(String path) {
        String pathDetails = getExtension(path.toLowerCase());
        String ext = pathDetails.replace(".", "");
        String mime = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(ext.toLowerCase());
        boolean isVideo = com.google.android.exoplayer2.util.MimeTypes.isVideo(mime);
        boolean isAudio = com.google.android.exoplayer2.util.MimeTypes.isAudio(mime);
        switch (getExtension(path.toLowerCase())) {

            case ".aac":
            case ".ac3":
            case ".ogg":
            case ".wav":
            case ".wma":
            case ".m4a":
            case ".ts":
            case ".mp3":
                return TYPE_AUDIO;
            case ".mov":
            case ".wmv":
            case ".flv":
            case ".3gp":
            case ".mp4":
            case ".mts":
            case ".mkv":
            case ".m4v":
            case ".webm":
                return TYPE_VIDEO;
            case ".jpg":
            case ".jpeg":
            case ".png":
                return TYPE_IMAGE;
            case ".pdf":
                return TYPE_PDF;
            case ".xml":
            case ".json":
            case ".txt":
            case ".php":
                return TYPE_TXT;

            default:
                return TYPE_NONE;
        }
    }

    /**
     * Does nothing when the file is absent.
     */
    public void openExternal(String fileName) {
        SLog.d(TAG, "External intent...");
        File file = new File(getFilePath(fileName));
        if (!file.exists())
            return;

        // Loads the XML table once; getMimeType falls back to it when the platform map knows no
        // type for the extension.
        if (mMimeTypes == null)
            getMimeTypes();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Wraps the file in a content URI under the authority "<package>.provider", so the
        // receiving app reads it through the read permission granted below rather than by file
        // path.
        Uri path = androidx.core.content.FileProvider.getUriForFile(mContext,
                mContext.getPackageName() + ".provider", file);

        intent.setDataAndType(path, mMimeTypes.getMimeType(file.getName()));

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        // Shows a chooser so the user picks the app that views the file.
        Intent chooser = Intent.createChooser(intent, "Complete action using");
        mContext.getPackageManager().queryIntentActivities(intent, 0);

        getContext().startActivity(chooser);
    }

    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        // Any parse or read failure becomes a RuntimeException, so openExternal fails instead of
        // going on without a table.
        XmlResourceParser in = getContext().getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * The start callback is posted to the main thread whatever thread calls this. The session id
     * is read from the stored login response, which must already be present.
     */
    private void download(String fileId, final String fileName, final boolean openExternal, final DownloadData listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadStarted();
            }
        });
        DownloadFileRequest request = DownloadFileRequest.newBuilder()
                .withFileId(fileId)
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .build();

        // Stored before enqueue so cancelOngoingRequest can reach it while it runs.
        mCurrentDownloadRequest = ProxyService.downloadFile(request);
        mCurrentDownloadRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                // A cancelled call drops its response without calling the listener.
                if (call.isCanceled() || (mCurrentDownloadRequest != null && mCurrentDownloadRequest.isCanceled())) {
                    return;
                }

                if (response.isSuccessful()) {

                    // Writing the stream blocks, so it runs off the main thread; onPostExecute
                    // then returns to the main thread for the listener calls.
                    new AsyncTask<Object, Object, File>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected File doInBackground(Object... objects) {
                            return writeResponseBodyToDisk(response.body(), fileName);
                        }

                        @Override
                        protected void onPostExecute(File file) {
                            super.onPostExecute(file);
                            // Cleared so a later cancelOngoingRequest does not act on a finished
                            // call.
                            mCurrentDownloadRequest = null;
                            // Nothing was written, so neither success nor a second download.
                            if (file == null) {
                                listener.onError(App.get().getString(R.string.error_unknown));
                                return;
                            }
                            // The file now exists, so open takes the external-viewer branch,
                            // which reports onDownload itself.
                            if (openExternal)
                                open(fileId, fileName, openExternal, listener);
                            else
                                listener.onDownload();

                        }
                    }.execute();

                } else {
                    // A non-2xx response is turned into a message from its error body.
                    listener.onError(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Tells a cancel by the user apart from a network failure.
                if (call.isCanceled() || (mCurrentDownloadRequest != null && mCurrentDownloadRequest.isCanceled())) {
                    listener.onCancel();
                } else {
                    listener.onError(ErrorUtils.parseError(t));
                }
            }
        });

    }

    /**
     * Calls getExternalFilesDir, which creates the download folder if it is missing, before the
     * target path is checked.
     */
    private boolean doesFileExists(String fileName) {
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        File directory = new File(getExternalFilesDir());
        for (int i = 0; i < directory.listFiles().length; i++) {
            String path = directory.listFiles()[i].getAbsolutePath();
        }

        File file = new File(getFilePath(fileName));
        return file.exists();
    }

    /**
     * Reads the display name of the first row, if there is one, and closes the cursor on every
     * path.
     */
    public void getPhotoCursor(Uri uri) {

        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null, null);
        try {

            // moveToFirst() returns false if the cursor has 0 rows.  Very handy for
            // "if there's anything to look at, look at it" conditionals.
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Returns the download folder, creating it if it doesn't exist
    private String getExternalFilesDir() {
        // Built from the external storage root on each call; mkdir creates only this last level.
        File externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + DOWNLOAD_FOLDER);
        if (!externalDir.exists())
            externalDir.mkdir();

        return externalDir.getPath();
    }

    public String getFilePath(String fileName) {
        return getExternalFilesDir() + File.separator + fileName;
    }

    /**
     * File.length returns 0 for a missing file, so 0 does not tell an empty file from an absent
     * one.
     */
    public long getFileLenght(String fileName) {
        File file = new File(getFilePath(fileName));
        return file.length();
    }


    /**
     * Returns null when the target would fall outside the download folder or when any read, write
     * or close fails. A file left partly written by a failed read or write is removed, as open
     * takes any file present for a complete one.
     */
    private File writeResponseBodyToDisk(ResponseBody body, String fileName) {
        try {
            File file = new File(getFilePath(fileName));
            // Rejects names such as "../x" that resolve outside the folder; the body is closed
            // because it will not be read.
            if (!isInsideDownloadFolder(file)) {
                body.close();
                return null;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                return file;
            } catch (IOException e) {
                file.delete();
                return null;
            } finally {
                // Both streams are closed whether or not the copy failed; an exception from close
                // reaches the outer catch and gives null.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Compares canonical paths so ".." and symbolic links are resolved first. The trailing
     * separator stops a sibling such as "OpenDrive2x" from matching as a prefix of "OpenDrive2".
     */
    private boolean isInsideDownloadFolder(File file) throws IOException {
        String base = new File(getExternalFilesDir()).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Returns the suffix from the last dot, dot included: "a.tar.gz" gives ".gz", "README" gives
     * "", and null gives null.
     */
    public static String getExtension(String name) {
        if (name == null)
            return null;
        int index = name.lastIndexOf(".");
        if (index >= 0)
            return name.substring(index);
        return "";
    }

    /**
     * Returns the text before the last dot: "a.tar.gz" gives "a.tar"; unlike trimExtension, a name
     * with no dot gives "".
     */
    public static String getFileName(String name) {
        if (name == null)
            return null;
        int index = name.lastIndexOf(".");
        if (index >= 0)
            return name.substring(0, index);
        return "";
    }

    /**
     * Same split as getFileName, but a name with no dot comes back whole.
     */
    public static String trimExtension(String name) {
        if (name == null)
            return null;
        int index = name.lastIndexOf(".");
        if (index >= 0)
            return name.substring(0, index);
        return name;
    }

    private FileProvider getInstance() {
        return sInstance;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Callbacks for open and download: onDownload means the file is on disk, onCancel follows
     * cancelOngoingRequest, and onError carries a message.
     */
    public interface DownloadData {
        void onDownloadStarted();

        void onCancel();

        void onDownload();

        void onError(String error);

    }

    /* Deletes all the offline files through the app*/
    public boolean deleteAppOfflineFiles(File directory) {
        // Checking if given File exists
        if (directory.exists()) {
            // Fetches all the files and sub directories of given folder
            File files[] = directory.listFiles();
            // listFiles gives null when the path is not a directory or cannot be read; in that
            // case this returns true without deleting the path itself.
            if (files == null) {
                return true;
            }
            // Looping through all the files
            for (int i = 0; i < files.length; i++) {
                // If the file object is a directory
                if (files[i].isDirectory()) {
                    // Recursively deleting the sub directories and files
                    deleteAppOfflineFiles(files[i]);
                } else {
                    // Deleting the files inside directories
                    files[i].delete();
                }
            }
        }

        // Deleting the given directory and returning the result
        // True if success false if not success
        return directory.delete();
    }

    /**
     * Below Android 10 the download folder is removed directly. On every version FileHelper's
     * custom folders and persisted URI permissions are then handled, and true is returned whatever
     * the deletions did.
     */
    public boolean deleteAppOfflineFiles() {
        // Checking if the SDK version is less than 29
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            deleteAppOfflineFiles(new File(getExternalDirectoryPath()));
        }

        // Deleting all custom folders and releasing all persistable Uri permissions through FileHelper
        FileHelper fileHelper = FileHelper.with(mContext.getApplicationContext());
        fileHelper.deleteAllCustomFolders();
        fileHelper.releaseAllPersistableUriPermissions();

        return true;
    }

    /**
     * Reuses the recursive delete, which also removes the cache directory itself.
     */
    public boolean deleteCacheDir() {
        return deleteAppOfflineFiles(mContext.getCacheDir());
    }

    /**
     * Same path as getExternalFilesDir, but the folder is not created.
     */
    public String getExternalDirectoryPath() {
        return Environment.getExternalStorageDirectory()
                + File.separator
                + DOWNLOAD_FOLDER;
    }


}
