/*
 * Moves files between network responses, the app's external files directory and Storage Access
 * Framework locations, and launches the system pickers for them. To save a download, the response
 * body is first written to a temp file under getExternalFilesDir(null) and kept in tempFile. A
 * create-document picker is then started, and the host's forwarded onActivityResult copies that
 * file into the chosen document. Default folders are persisted tree grants, and a VegasCloud
 * subfolder is created inside each one on demand. Results reach the single FileResult listener, so
 * it must be set before a picker starts or the outcomes are dropped.
 */
package com.zalnenor.opendrive.util.files;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zalnenor.opendrive.util.FileTypeUtil;
import com.zalnenor.opendrive.util.SLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * There is one instance per process, obtained through with(), so tempFile and the listener are
 * shared by every caller. Only one save can be pending at a time: a second save call before the
 * first picker returns replaces the file that will be copied.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";
    /**
     * onActivityResult switches on these four codes, so a host must forward its requestCode
     * unchanged and must not reuse these values for its own requests. CREATE_FILE_REQUEST_CODE
     * serves both the save calls and displayFileDestinationPicker.
     */
    public static final int CREATE_FILE_REQUEST_CODE = 1010;
    public static final int OPEN_FILE_REQUEST_CODE = 1011;
    public static final int OPEN_DIRECTORY_REQUEST_CODE = 1012;
    public static final int SELECT_DEFAULT_DIRECTORY = 1013;
    /**
     * Created by the first with() call and then kept for the life of the process.
     */
    private static FileHelper sInstance;
    /**
     * Context from the first with() call; the resolver lookups, DocumentFile trees and
     * package-name checks all go through it.
     */
    private Context appContext;
    private FileResult fileResult;
    /**
     * The file to copy when a CREATE_FILE_REQUEST_CODE result arrives. It is set by the save calls
     * and kept after the copy; only the next save call replaces it.
     */
    private File tempFile = null;
    /**
     * Name of the folder made inside each chosen tree, and the subpath under Music that
     * insertMusicFile uses on Android Q and later.
     */
    private static final String SUBDIRECTORY_NAME = "VegasCloud";

    /**
     * Private, so instances come only from with().
     */
    private FileHelper(Context context) {
        this.appContext = context;
    }

    /**
     * Returns the existing instance when there is one; any context passed on a later call is not
     * used.
     */
    public static FileHelper with(Context context) {
        if (sInstance == null) {
            sInstance = new FileHelper(context);
        }
        return sInstance;
    }


    /**
     * Every outcome callback checks for null first, so with no listener set, results and failures
     * are silently dropped.
     */
    public void setFileResultListener(FileResult fileResult) {
        this.fileResult = fileResult;
    }


    /**
     * The body is written to disk before the picker opens, so the bytes are ready when the user
     * picks a target. The suggested title comes from the Content-Disposition filename and the type
     * from Content-Type.
     */
    public void saveFileToExtStorage(Activity activity, Response<ResponseBody> response) {
        if (response != null && response.body() != null) {
            tempFile = writeResponseToFile(activity, response);
            Intent intent = createFileIntent(getFileNameFromResponse(response), getMimeTypeFromResponse(response));
            activity.startActivityForResult(intent, CREATE_FILE_REQUEST_CODE);
        } else {
            onFailure();
        }
    }

    /**
     * Same flow as the Activity variant, but the result arrives in the fragment. A detached
     * fragment gives a null context, and writeResponseToFile then reports failure and returns
     * null.
     */
    public void saveFileToExtStorage(Fragment fragment, Response<ResponseBody> response) {
        if (response != null && response.body() != null) {
            tempFile = writeResponseToFile(fragment.getContext(), response);
            Intent intent = createFileIntent(getFileNameFromResponse(response), getMimeTypeFromResponse(response));
            fragment.startActivityForResult(intent, CREATE_FILE_REQUEST_CODE);
        } else {
            onFailure();
        }
    }

    /**
     * Opens only the picker and leaves tempFile as it is, so the later copy uses whatever file an
     * earlier save call set, or fails when none was set.
     */
    public void displayFileDestinationPicker(Fragment fragment, String fn) {
        Intent pickFileIntent = createPickFileIntent(fn);
        fragment.startActivityForResult(pickFileIntent, CREATE_FILE_REQUEST_CODE);
    }

    public void displayFileDestinationPicker(Activity activity, String fn) {
        Intent pickFileIntent = createPickFileIntent(fn);
        activity.startActivityForResult(pickFileIntent, CREATE_FILE_REQUEST_CODE);
    }

    /**
     * Differs from createFileIntent in two ways: it also asks for write access, and it takes the
     * MIME type from FileTypeUtil by file name instead of from MimeTypeMap.
     */
    private Intent createPickFileIntent(String fn) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        String mimeType = FileTypeUtil.getInstance().getMimeType(fn);

        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fn);

        return intent;
    }


    /**
     * The given file itself becomes tempFile, and writeDataToFile deletes it after a successful
     * copy, so callers must not expect it to remain. A null argument or a directory goes straight
     * to onFailure.
     */
    public void saveFileToExtStorage(Activity activity, File file) {
        if (file != null && !file.isDirectory()) {
            tempFile = file;
            Intent intent = createFileIntent(file.getName(),
                    getMimeType(file.getAbsolutePath()));
            activity.startActivityForResult(intent, CREATE_FILE_REQUEST_CODE);
        } else {
            onFailure();
        }
    }

    /**
     * Fragment twin of the File variant above: the same rules apply, but the picker result arrives
     * in the fragment.
     */
    public void saveFileToExtStorage(Fragment fragment, File file) {
        if (file != null && !file.isDirectory()) {
            tempFile = file;
            Intent intent = createFileIntent(file.getName(),
                    getMimeType(file.getAbsolutePath()));
            fragment.startActivityForResult(intent, CREATE_FILE_REQUEST_CODE);
        } else {
            onFailure();
        }
    }

    /**
     * The picked URI is delivered through onFileSelected. No persistable flag is requested here,
     * so the grant is not kept by this class.
     */
    public void openFileFromExtStorage(Activity activity, String mime) {
        Intent intent = openFileIntent(mime);
        activity.startActivityForResult(intent, OPEN_FILE_REQUEST_CODE);
    }

    public void openFileFromExtStorage(Fragment fragment, String mime) {
        Intent intent = openFileIntent(mime);
        fragment.startActivityForResult(intent, OPEN_FILE_REQUEST_CODE);
    }

    /**
     * The picked tree is delivered through onFolderSelected. Unlike the default-directory flow,
     * this class takes no persistable grant for it.
     */
    public void openDirectoryFromExtStorage(Activity activity) {
        Intent intent = openDirectoryIntent();
        activity.startActivityForResult(intent, OPEN_DIRECTORY_REQUEST_CODE);
    }

    public void openDirectoryFromExtStorage(Fragment fragment) {
        Intent intent = openDirectoryIntent();
        fragment.startActivityForResult(intent, OPEN_DIRECTORY_REQUEST_CODE);
    }

    /**
     * Requests read, write and persistable access. The result is handled under
     * SELECT_DEFAULT_DIRECTORY, which replaces every earlier grant with the new tree.
     */
    public void displayDefaultDirectoryPicker(Activity activity) {
        Intent intent = openDirectoryIntentPersistable();
        activity.startActivityForResult(intent, SELECT_DEFAULT_DIRECTORY);

    }

    /**
     * Returns the VegasCloud folder for every persisted tree grant and creates it where it is
     * missing, so even a read-only caller may create folders. An entry is null when
     * createDirectory fails, which is why deleteAllCustomFolders checks each item.
     */
    public List<DocumentFile> getDefaultSubdirectories() {
        ContentResolver contentResolver = appContext.getContentResolver();
        List<DocumentFile> documentFiles = new ArrayList<>();

        for (int i = 0; i < contentResolver.getPersistedUriPermissions().size(); i++) {
            // Grants on single picked documents (uploads) are not default directories.
            if (!DocumentsContract.isTreeUri(contentResolver.getPersistedUriPermissions().get(i).getUri())) {
                continue;
            }
            documentFiles.add(
                    createSubfolderIfNotPresent(
                            DocumentFile.fromTreeUri(appContext,
                                    contentResolver.getPersistedUriPermissions().get(i).getUri()),
                            SUBDIRECTORY_NAME)
            );
        }

        return documentFiles;
    }

    /**
     * Tree grants only, newest first by persisted time, so index 0 is the most recently taken tree.
     * Null when no tree grant is persisted.
     */
    public Uri getLatestDefaultDirectory() {
        ContentResolver contentResolver = appContext.getContentResolver();

        // The grant list is copied so the filter and the sort work on a list of our own.
        List<UriPermission> uriPermissions = new ArrayList<>(contentResolver.getPersistedUriPermissions());
        uriPermissions.removeIf(uriPermission -> !DocumentsContract.isTreeUri(uriPermission.getUri()));

        for (UriPermission uriPermission : uriPermissions) {
        }

        // Sort the list in descending order of persisted time
        Collections.sort(uriPermissions, new Comparator<UriPermission>() {
            @Override
            public int compare(UriPermission p1, UriPermission p2) {
                return Long.compare(p2.getPersistedTime(), p1.getPersistedTime());
            }
        });

        for (UriPermission uriPermission : uriPermissions) {
        }

        if (uriPermissions.isEmpty()) {
            return null;
        }
        else
        {
            return uriPermissions.get(0).getUri();
        }
    }

    /**
     * Resolves the newest tree grant and returns its VegasCloud folder, creating the folder if
     * needed. Returns null when no tree grant exists or when the folder cannot be created.
     */
    public DocumentFile getLatestDefaultSubdirectory() {
        if (getLatestDefaultDirectory() != null) {
            return createSubfolderIfNotPresent(
                    DocumentFile.fromTreeUri(appContext,
                            getLatestDefaultDirectory()),
                    SUBDIRECTORY_NAME);
        }

        return null;
    }

    /**
     * Looks the folder up by name first, so repeated calls reuse the same folder instead of
     * creating another. createDirectory returns null when the provider refuses, and that null is
     * passed on to the caller.
     */
    private DocumentFile createSubfolderIfNotPresent(DocumentFile parentFolder, String subfolderName) {
        DocumentFile subfolder = findSubfolder(parentFolder, subfolderName);
        if (subfolder == null) {
            subfolder = parentFolder.createDirectory(subfolderName);
        }
        return subfolder;
    }

    /**
     * Linear scan of the children in listing order. The first directory whose name equals
     * subfolderName exactly, case included, wins, and plain files with that name are skipped.
     */
    private DocumentFile findSubfolder(DocumentFile parentFolder, String subfolderName) {
        for (DocumentFile folder : parentFolder.listFiles()) {
            if (folder.isDirectory() && folder.getName() != null && folder.getName().equals(subfolderName)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * True when at least one tree grant is persisted, because the list holds one entry per tree,
     * nulls included. As a side effect, calling it creates any missing subfolders.
     */
    public boolean areDefaultDirectoriesProvided() {
        return getDefaultSubdirectories().size() > 0;
    }


    public void displayDefaultDirectoryPicker(Fragment fragment) {
        Intent intent = openDirectoryIntentPersistable();
        fragment.startActivityForResult(intent, SELECT_DEFAULT_DIRECTORY);
    }


    /**
     * text is the chooser title and shareText is the plain-text body that is sent.
     */
    public void shareContent(Context context, String text, String shareText) {
        context.startActivity(Intent.createChooser(shareIntent(shareText), text));
    }

    /**
     * Inserts a MediaStore audio row and returns its URI, or null if the insert is rejected. On Q
     * and later the row goes under Music/VegasCloud through RELATIVE_PATH; below Q an absolute
     * DATA path is used instead.
     */
    public Uri insertMusicFile(String fileName) {
        ContentValues values = new ContentValues();

        // Set the file details
        values.put(MediaStore.Audio.Media.TITLE, fileName);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.MIME_TYPE, FileTypeUtil.getInstance().getMimeType(fileName));
        values.put(MediaStore.Audio.Media.SIZE, 100000);

        // Set the relative path to the "Music" directory
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + SUBDIRECTORY_NAME);
        } else {
            // The pre-Q path is directly in the public Music directory, without the VegasCloud
            // subfolder that the Q branch adds.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), fileName);
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        }

        ContentResolver contentResolver = appContext.getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        List<Uri> media = new ArrayList<>();

        // Lists every audio row visible to the app; the value returned is still the URI from the
        // insert above.
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME
                },
                null,
                null,
                null
        );

        while (cursor.moveToNext()) {
            String displayName = cursor.getString(cursor.getColumnIndex(
                    MediaStore.Audio.Media.DISPLAY_NAME));
            long id = cursor.getLong(cursor.getColumnIndex(
                    MediaStore.Audio.Media._ID));

            Uri contentUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

            media.add(contentUri);
        }
        cursor.close();

        return uri;



    }

    /**
     * Looks up audio rows whose display name equals fileName exactly. Returns null when there is
     * no match.
     */
    public Uri findMusicFile(String fileName) {
        ContentResolver contentResolver = appContext.getContentResolver();

        String[] projection;

        // RELATIVE_PATH and OWNER_PACKAGE_NAME exist only from Q on; older releases project the
        // DATA path instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.RELATIVE_PATH,
                    MediaStore.Audio.Media.OWNER_PACKAGE_NAME
            };
        } else {
            projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA
            };
        }

        Uri uri = null;

        // Query the media store
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Audio.Media.DISPLAY_NAME + "=?",
                new String[]{fileName},
                null
        );

        // Check if the file exists
        while (cursor.moveToNext()) {
            String displayName = cursor.getString(cursor.getColumnIndex(
                    MediaStore.Audio.Media.DISPLAY_NAME));

            long id = cursor.getLong(cursor.getColumnIndex(
                    MediaStore.Audio.Media._ID));

            // Each row overwrites uri, so the last match in cursor order wins. For example, rows
            // with ids 5 and 9 named "a.mp3" return the URI ending in 9.
            uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String ownerName = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.OWNER_PACKAGE_NAME));

                if(ownerName != null) {
                    if(ownerName.equals(appContext.getPackageName())) {

                    }
                }
            }
        }
        cursor.close();

        return uri;
    }




    /**
     * Returns the _data value of the first row. It returns null when the query yields no cursor or
     * an empty one, and the finally block closes the cursor even when getColumnIndexOrThrow
     * throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Files.FileColumns.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Empties each VegasCloud folder but keeps the folder itself, because the top call passes
     * true. getDefaultSubdirectories first creates any folder that is missing.
     */
    public void deleteAllCustomFolders() {
        List<DocumentFile> subdirectories = getDefaultSubdirectories();
        for(DocumentFile subdirectory : subdirectories) {
            if(subdirectory != null){
                deleteDirectoryContents(subdirectory, true);
            }
        }
    }

    /**
     * Depth-first walk. For VegasCloud/a.txt and VegasCloud/x/b.txt, it deletes a.txt, then b.txt,
     * then x, and keeps VegasCloud. The boolean results of the deletes are not checked.
     */
    private void deleteDirectoryContents(DocumentFile directory, boolean top) {
        for (DocumentFile file : directory.listFiles()) {
            if (file.isDirectory()) {
                deleteDirectoryContents(file, false);
            } else {
                file.delete();
            }
        }
        if (!top) {
            directory.delete();
        }
    }


    /**
     * Used by the response and File save paths. It asks for read and persistable access but,
     * unlike createPickFileIntent, not for write.
     */
    private Intent createFileIntent(String fn, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fn);

        return intent;
    }

    private Intent openFileIntent(String mime) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);

        return intent;
    }

    /**
     * Read and persistable flags only; compare with openDirectoryIntentPersistable, which also
     * asks for write access.
     */
    private Intent openDirectoryIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        return intent;
    }

    private Intent openDirectoryIntentPersistable() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        return intent;
    }

    private Intent shareIntent(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        return sendIntent;
    }


    /**
     * Looks the extension up from the path: "/x/song.mp3" gives "mp3" and then "audio/mpeg". An
     * unknown extension yields null.
     */
    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Returns the Content-Type header verbatim, parameters such as "; charset=" included, and
     * "application/txt" when the header is absent.
     */
    private String getMimeTypeFromResponse(Response<ResponseBody> response) {
        String mime = "application/txt";

        if (response.headers().get("Content-Type") != null) {
            mime = response.headers().get("Content-Type");
            return mime;
        }

        return mime;
    }

    /**
     * Reads only the "filename*=UTF-8''" form, without percent-decoding. For example, "attachment;
     * filename*=UTF-8''report.pdf" gives "report.pdf", while a missing header or a header with
     * only filename="x" gives "".
     */
    private String getFileNameFromResponse(Response<ResponseBody> response) {
        String fileName = "";

        if (response.headers().get("Content-Disposition") != null) {
            String contentHeaderProperty = response.headers().get("Content-Disposition");
            fileName = parseTextSubstring(contentHeaderProperty, "filename*=UTF-8''");
            return fileName;
        }

        return fileName;
    }

    /**
     * Keeps everything after the first occurrence of subText up to the end of the text, then
     * strips all double quotes and trims. So "filename*=UTF-8''\"a b.txt\" " gives "a b.txt", and
     * "filename*=UTF-8''x.txt; foo" gives "x.txt; foo". It returns "" when mainText is null or
     * empty, or when subText is absent.
     */
    private static String parseTextSubstring(String mainText, String subText) {
        String ret = "";
        if (mainText == null || mainText.isEmpty()) {
            return ret;
        }

        if (mainText.contains(subText)) {

            int start = mainText.indexOf(subText) + subText.length();

            ret = mainText.substring(start);

            if (ret.isEmpty()) {
                ret = "";
            }
        } else {
            ret = "";
        }

        ret = ret.replace("\"", "");
        ret = ret.trim();

        return ret;
    }

    /**
     * Opens a read-only descriptor, decodes it and closes it. Returns null when decoding fails or
     * an IOException occurs.
     */
    private Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Lines are appended without separators, so "a\nb" becomes "ab". A null stream makes
     * requireNonNull throw a NullPointerException, which the IOException handler does not catch.
     */
    private String readTextFromUri(Context context, Uri uri) {
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             BufferedReader reader =
                     new BufferedReader(new InputStreamReader(Objects.requireNonNull(inputStream)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }


    /**
     * Only a missing document is caught, and it is only logged; the listener is not told either
     * way.
     */
    public void deleteFile(Context context, Uri uri) {
        // Delete the file using the Storage Access Framework
        try {
            DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the single projected flags column, which defaults to 0 when there is no row. The
     * result is false below Android N, where the virtual-document flag is not checked.
     */
    private boolean isVirtualFile(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return false;
        }

        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{DocumentsContract.Document.COLUMN_FLAGS},
                null, null, null);

        int flags = 0;
        if (cursor != null && cursor.moveToFirst()) {
            flags = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    }

    private InputStream getInputStreamForVirtualFile(Context context, Uri uri, String originalMime)
            throws IOException {

        ContentResolver resolver = context.getContentResolver();

        String[] openableMimeTypes = resolver.getStreamTypes(uri, originalMime);

        if (openableMimeTypes == null || openableMimeTypes.length < 1) {
            throw new FileNotFoundException();
        }

        return Objects.requireNonNull(resolver.openTypedAssetFileDescriptor(
                uri, openableMimeTypes[0], null))
                .createInputStream();
    }

    /**
     * Streams the body into getExternalFilesDir(null) under the name from Content-Disposition and
     * returns the file, or null after calling onFailure. An existing file with the same name is
     * overwritten, because FileOutputStream truncates it.
     */
    public File writeResponseToFile(Context context, Response<ResponseBody> response) {
        if (context == null) {
            onFailure();

            return null;
        }

        if (response == null || response.body() == null) {
            Log.d(TAG, "Response body is null");

            onFailure();

            return null;
        }

        try {

            Log.d("FOLDERPATH", "FOLDERPATH " + context.getExternalFilesDir(null));

            Log.d("FOLDERPATH", "FOLDERPATH " + Uri.fromFile(context.getExternalFilesDir(null)));
            Log.d("FOLDERPATH", "FOLDERPATH " + Uri.fromFile(context.getExternalFilesDir(null)).getPath());
            Log.d("FOLDERPATH", "FOLDERPATH " + Uri.fromFile(context.getExternalFilesDir(null)).getPath());


            Log.d("FOLDERPATH", "FOLDERPATH " + context.getExternalFilesDir(null).getAbsolutePath());

            // An empty name or one escaping the directory, such as "../x", resolves to null here
            // and ends as a failure.
            File file = resolveFileInDirectory(context.getExternalFilesDir(null), getFileNameFromResponse(response));

            if (file == null) {
                Log.d(TAG, "File name does not resolve inside the target directory");

                onFailure();

                return null;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            // If closing a stream in the finally block throws, that IOException replaces the
            // pending return, and the outer catch reports failure and returns null.
            try {
                byte[] fileReader = new byte[4096];

                inputStream = response.body().byteStream();

                outputStream = new FileOutputStream(file);

                // Copies in 4 KB chunks; only the bytes actually read are written, so a short
                // final chunk is not padded.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                Log.d(TAG, "Writing finished, on path: " + file.getAbsolutePath());

                return file;
            } catch (IOException e) {
                Log.d(TAG, "FileReader IOException! " + e.toString());

                onFailure();

                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();

                    Log.d(TAG, "Input stream closed");
                }

                if (outputStream != null) {
                    outputStream.close();

                    Log.d(TAG, "Output stream closed");
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "File IOException! " + e.toString());

            onFailure();

            return null;
        }
    }

    /**
     * Same copy as writeResponseToFile, but the caller chooses the name. context, response and the
     * body must be non-null, because they are used without checks.
     */
    public File writeFileFromResponse(Context context, Response<ResponseBody> response, String fileName) {
        try {
            Log.d("FOLDERPATH", "FOLDERPATH " + context.getExternalFilesDir(null));

            Log.d("FOLDERPATH", "FOLDERPATH " + Uri.fromFile(context.getExternalFilesDir(null)));
            Log.d("FOLDERPATH", "FOLDERPATH " + Uri.fromFile(context.getExternalFilesDir(null)).getPath());
            Log.d("FOLDERPATH", "FOLDERPATH " + Uri.fromFile(context.getExternalFilesDir(null)).getPath());

            // The caller's name passes the same containment check, so a name such as "../x" fails
            // instead of writing outside the directory.
            File file = resolveFileInDirectory(context.getExternalFilesDir(null), fileName);

            if (file == null) {
                Log.d(TAG, "File name does not resolve inside the target directory");

                onFailure();

                return null;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = response.body().byteStream();

                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                Log.d(TAG, "Writing finished, on path: " + file.getAbsolutePath());

                return file;
            } catch (IOException e) {
                Log.d(TAG, "FileReader IOException! " + e.toString());

                onFailure();

                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();

                    Log.d(TAG, "Input stream closed");
                }

                if (outputStream != null) {
                    outputStream.close();

                    Log.d(TAG, "Output stream closed");
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "File IOException! " + e.toString());

            onFailure();

            return null;
        }
    }


    /**
     * Accepts the name only if its canonical path stays inside baseDir. "../x" resolves outside
     * and returns null; "" resolves to baseDir itself, which lacks the trailing separator, so it
     * also returns null. A null baseDir is measured against the working directory.
     */
    private static File resolveFileInDirectory(File baseDir, String fileName) throws IOException {
        File file = new File(baseDir, fileName);
        String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/files2/x" from passing as inside
        // "/data/files".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            return null;
        }
        return file;
    }

    /**
     * Copies the temp file into the picked document opened in "w" mode and tells whether the copy
     * was made. The temp file is deleted only after a full copy, and stays on an IOException.
     */
    public boolean writeDataToFile(Context context, Uri destination, File tempFile) {
        Log.d(TAG, "Altering of document started");
        Log.d(TAG, "Altering of document started at destinationA " + destination);

        if(destination != null) {
            Log.d(TAG, "Altering of document started at destinationB " + destination.getPath());
        }

        if (tempFile == null) {
            return false;
        }

        FileInputStream inputStream = null;
        ParcelFileDescriptor pfd = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(tempFile);

            // "w" mode writes into the picked document. Only bytes copied from the temp file reach
            // it.
            pfd = appContext.getContentResolver().openFileDescriptor(destination, "w");
            if (pfd != null) {
                outputStream = new FileOutputStream(pfd.getFileDescriptor());
            }

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until the end of the stream.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // The streams are closed explicitly before the temp file is deleted. The finally block
            // closes them again for the paths that throw before reaching this point.
            outputStream.close();
            pfd.close();

            Log.d(TAG, "Document altering successfully finished");

            Log.d(TAG, "Altered document path: " + destination.getPath());

            // The delete runs only after a full copy; its result is logged, not returned.
            Log.d(TAG, "Deleting private storage temp file. Did succeed: " + tempFile.delete());

            return true;
        } catch (IOException e) {
            e.printStackTrace();

            onFailure();

            return false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            closeQuietly(pfd);
        }
    }

    /**
     * Accepts null and logs close failures instead of throwing, so one failed close does not stop
     * the others in the finally block.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false when the provider refuses the delete; the outcome is logged through SLog.
     */
    public boolean deleteFileAtUri(Uri uri) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(appContext, uri);

        boolean success = documentFile.delete();

        SLog.d(TAG, "Attempting to delete file at " + documentFile.getUri() + ". Succeeded: " + success);

        return success;
    }

    /**
     * Releases read and write on every persisted grant, single documents included. It returns
     * areDefaultDirectoriesProvided(), so true means some tree grant is still persisted after the
     * release.
     */
    public boolean releaseAllPersistableUriPermissions() {
        ContentResolver contentResolver = appContext.getContentResolver();

        List<UriPermission> uriPermissions = contentResolver.getPersistedUriPermissions();

        for (UriPermission uriPermission : uriPermissions) {
            Log.d("RELEASING PERMISSION", "RELEASING PERSISTABLE URI " + uriPermission.getUri());
            contentResolver.releasePersistableUriPermission(uriPermission.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        return areDefaultDirectoriesProvided();
    }

    /**
     * Returns the first child in listing order that matches: the name must be equal, the MIME type
     * must be equal unless mimeType is null, and the length must be equal or reported as 0. For
     * example, size 500 matches a stored length of 0 or of 500, but not one of 400.
     */
    public Uri findFileInDirectory(String fileName, String mimeType, long size, DocumentFile parentDocumentFile) {
        Log.d(TAG, "Looking for file: " + fileName + "of mimeType: " + mimeType + " and size: " + size);

        for (DocumentFile file : parentDocumentFile.listFiles()) {
            if (file.getName().equals(fileName) && (file.getType().equals(mimeType) || mimeType == null) && (size == file.length() || 0 == file.length())) {
                Log.d(TAG, "Found file at uri: " + file.getUri());
                Log.d(TAG, "Found file's size: " + file.length());
                return file.getUri();
            }
        }

        Log.d(TAG, "File not found");
        return null;
    }

    /**
     * Null when no default folder was chosen yet or its subfolder could not be created.
     */
    public Uri findFileInDefaultDirectory(String fileName, String mimeType, long size) {
        // getLatestDefaultSubdirectory creates the VegasCloud folder if it is missing, so this
        // lookup can create it.
        DocumentFile directory = getLatestDefaultSubdirectory();
        return directory != null ? findFileInDirectory(fileName, mimeType, size, directory) : null;
    }

    /**
     * Opens the URI in a chooser with a MIME type guessed from the document's name and a read
     * grant for the receiving app. When no DocumentFile can be made, it only logs.
     */
    public void openContent(Activity activity, Uri uri) {
        Log.d("OPENCONTENT", "OPENCONTENT URI " + uri);
        Log.d("OPENCONTENT", "OPENCONTENT IS DOC URI " + DocumentFile.isDocumentUri(appContext, uri));

        DocumentFile documentFile = DocumentFile.fromSingleUri(appContext, uri);

        if (documentFile != null) {

            Log.d("OPENCONTENT", "OPENCONTENT documentFile uri " + documentFile.getUri());
            Log.d("OPENCONTENT", "OPENCONTENT documentFile name " + documentFile.getName());

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(uri, FileTypeUtil.getInstance().getMimeType(documentFile.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(intent, "Complete action using");

            activity.getPackageManager().queryIntentActivities(intent, 0);
            activity.startActivity(chooserIntent);
        } else {
            Log.d("OPENCONTENT", "OPENCONTENT documentFile NULL");
        }
    }

    /**
     * Returns the last decoded path segment of the URI. For a tree document URI that segment is
     * the document id, such as "primary:Music/VegasCloud". Returns "" for a null folder or a URI
     * without segments.
     */
    public String getReadablePathForFolder(DocumentFile documentFile) {
        String readablePath = "";

        if(documentFile != null) {
            if (documentFile.getUri().getPathSegments() != null && !documentFile.getUri().getPathSegments().isEmpty()) {
                readablePath = documentFile.getUri().getPathSegments().get(documentFile.getUri().getPathSegments().size() - 1);
            }
        }

        SLog.d(TAG, "Readable path: " + readablePath);
        return readablePath;
    }

    public String getCustomSubdirectoryReadablePath() {
        return getReadablePathForFolder(getLatestDefaultSubdirectory());
    }

    /**
     * The host must call this from its own onActivityResult. Cancelling reports onFailure for the
     * first three codes, SELECT_DEFAULT_DIRECTORY ignores a cancel, and unknown codes do nothing.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CREATE_FILE_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Log.d(TAG, "CREATE_FILE_REQUEST_CODE Result OK");

                    if (tempFile != null) {
                        // A failed copy has already been reported through onFailure.
                        if (writeDataToFile(context, data.getData(), tempFile)) {
                            onSuccess();
                        }
                    } else {
                        Log.d(TAG, "File is null!");
                        onFailure();
                    }
                } else {
                    Log.d(TAG, "CREATE_FILE_REQUEST_CODE Result Failure");
                    onFailure();
                }
                break;
            }
            case OPEN_FILE_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Log.d(TAG, "OPEN_FILE_REQUEST_CODE Result OK");
                    fileSelected(data.getData());
                } else {
                    Log.d(TAG, "OPEN_FILE_REQUEST_CODE Result Failed");
                    onFailure();
                }
                break;
            }
            case OPEN_DIRECTORY_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Log.d(TAG, "OPEN_DIRECTORY_REQUEST_CODE Result OK");
                    Log.d(TAG, "OPEN_DIRECTORY_REQUEST_CODE Result OK " + new Gson().toJson(data.getData()));
                    Log.d(TAG, "OPEN_DIRECTORY_REQUEST_CODE Result OK " + data.getData().getPath());

                    folderSelected(data.getData());
                } else {
                    Log.d(TAG, "OPEN_DIRECTORY_REQUEST_CODE Result Failure");
                    onFailure();
                }
                break;
            }
            case SELECT_DEFAULT_DIRECTORY: {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    ContentResolver contentResolver = appContext.getContentResolver();

                    // Releasing before taking leaves only the new tree persisted. Releasing
                    // afterwards would drop the new grant too if the user picked the same tree
                    // again.
                    releaseAllPersistableUriPermissions();

                    // Keeps only the read and write bits of the returned flags; for example,
                    // read|write|persistable becomes read|write, the form
                    // takePersistableUriPermission expects.
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    contentResolver.takePersistableUriPermission(data.getData(), takeFlags);

                    defaultFolderSelected(data.getData());
                }

                break;
            }


        }
    }

    /**
     * These relays check for a null listener before each callback, so outcomes with no listener
     * are discarded.
     */
    private void onFailure() {
        if (fileResult != null) {
            fileResult.onFailure();
        }
    }

    private void onSuccess() {
        if (fileResult != null) {
            fileResult.onSuccess();
        }
    }

    /**
     * Relays an opened document from OPEN_FILE_REQUEST_CODE to onFileSelected.
     */
    private void fileSelected(Uri data) {
        Log.d(TAG, "File Selected Null " + (data == null));
        Log.d(TAG, "File Selected Uri " + data);

        if (fileResult != null) {
            fileResult.onFileSelected(data);
        }
    }

    /**
     * Relays a tree from OPEN_DIRECTORY_REQUEST_CODE to onFolderSelected.
     */
    private void folderSelected(Uri data) {
        if (fileResult != null) {

            fileResult.onFolderSelected(data);
        }
    }

    /**
     * Relays a default tree to onDefaultFolderSelected after its grant has been persisted.
     */
    private void defaultFolderSelected(Uri data) {
        if (fileResult != null) {
            fileResult.onDefaultFolderSelected(data);
        }
    }

    /**
     * onSuccess fires only after a completed copy into a created document. onFailure covers
     * rejected inputs, write errors and cancelled pickers. The three selection callbacks carry the
     * URI each picker returned.
     */
    public interface FileResult {
        void onSuccess();

        void onFailure();

        void onFileSelected(Uri uri);

        void onFolderSelected(Uri uri);

        void onDefaultFolderSelected(Uri uri);
    }

    /**
     * A non-static inner class, so an instance can only be created through an enclosing
     * FileHelper.
     */
    public class FileQueryResponse {
        Uri fileUri;
        boolean overwriteable;

        public FileQueryResponse(Uri fileUri, boolean overwriteable) {
            this.fileUri = fileUri;
            this.overwriteable = overwriteable;
        }
    }

    /**
     * Returns the last file set by a save call, which may already be deleted after a successful
     * copy.
     */
    public File getTempFile() {
        return tempFile;
    }
}
