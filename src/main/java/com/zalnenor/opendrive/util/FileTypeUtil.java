/*
 * Answers file-type questions from a table of FileType entries loaded from the raw JSON resource
 * filetypes, together with Android's MimeTypeMap. initialize must run once with a Context before
 * any lookup, because isImage, isVideo, isAudio and the MIME fallback all scan the static list it
 * fills; getInstance only creates the shared object and does not load the table. getExtension
 * returns a lowercase extension with its leading dot, and lookups strip that dot. openExternal
 * combines the MIME type with a FileProvider URI into a view intent and hands the result or an
 * error code to a listener.
 */
package com.zalnenor.opendrive.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.pojo.FileType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileTypeUtil {

    public static final String FOREWARD_SLASH = "/";
    public static final String ANDROID_RESOURCE = "android.resource://";

    /**
     * Static, so every instance shares it; it stays null until initialize has run.
     */
    private static List<FileType> mFileTypes;

    static void initialize(Context context) {
        if(context == null){
            throw new IllegalArgumentException("Context can not be null");
        }

        // The whole resource is read as UTF-8 in 1024-character blocks; on an IOException the
        // trace is printed and whatever text was read so far is parsed.
        InputStream is = context.getResources().openRawResource(R.raw.filetypes);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String jsonString = writer.toString();
        mFileTypes = new ArrayList<>();
        // Gson maps the JSON array to FileType[], and the result is copied into a modifiable
        // ArrayList.
        mFileTypes.addAll(Arrays.asList(new Gson().fromJson(jsonString, FileType[].class)));
    }

    public static FileTypeUtil sInstance = null;

    public static synchronized FileTypeUtil getInstance(){
        if(sInstance == null){
            sInstance = new FileTypeUtil();
        }
        return sInstance;
    }

    /**
     * Uses exact string matching, so the argument must be lowercase with no dot. The first entry
     * whose extension matches and whose type is "image" decides the result, and "tiff" returns
     * false even when listed as an image.
     */
    public boolean isImage(String extension){
        for(int x=0; x<mFileTypes.size(); x++){
            if(mFileTypes.get(x).getExtension().equals(extension) && mFileTypes.get(x).getType().equals("image")){
                if(!mFileTypes.get(x).getExtension().equals("tiff")) {
                    return true;
                }else{
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isVideo(String extension){
        for(int x=0; x<mFileTypes.size(); x++){
            if(mFileTypes.get(x).getExtension().equals(extension) && mFileTypes.get(x).getType().equals("video")){
                return true;
            }
        }
        return false;
    }

    public boolean isAudio(String extension){
        for(int x=0; x<mFileTypes.size(); x++){
            if(mFileTypes.get(x).getExtension().equals(extension) && mFileTypes.get(x).getType().equals("audio")){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the MIME type of the first entry with this extension, or null if none matches.
     */
    private String getMimeTypeLocal(String extension){
        for(int x=0; x<mFileTypes.size(); x++){
            if(mFileTypes.get(x).getExtension().equals(extension)){
                return mFileTypes.get(x).getMimetype();
            }
        }
        return null;
    }

    public int getThumbnailResourceId(String extension){
        // Builds the drawable name "ic_ext_" plus the extension and looks it up in the app
        // package; for example "pdf" looks for ic_ext_pdf, and getIdentifier returns 0 when no
        // such drawable exists.
        int resId = App.get().getApplicationContext().getResources().getIdentifier("ic_ext_"+extension, "drawable", App.get().getApplicationContext().getPackageName());
        if(resId != 0){
            return resId;
        }else{
            return R.drawable.ic_ext_generic;
        }
    }

    public String getMimeType(String fileName) {
        String extension = getExtension(fileName);
        // Example: "photo.JPG" gives ".jpg", and substring(1) passes "jpg" to MimeTypeMap; the
        // local table is consulted only when that returns null, again with the dot removed.
        if (extension.length()>0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (type != null)
                return type;
        }

        //fallback
        return getMimeTypeLocal(extension.replace(".", "").toLowerCase());
    }

    public String getExtension(String fileName){
        if(fileName == null) return null;
        // Uses the last dot, so "a.tar.gz" gives ".gz"; a name with no dot gives the empty string.
        int pos = fileName.lastIndexOf(".");
        String extension = "";
        if (pos >= 0) {
            extension =  fileName.substring(pos).toLowerCase();
        }
        return extension;
    }

    public void openExternal(File cfile, Context context, ExternalIntentListener listener){
        if(!cfile.exists()){
            listener.onError(1, FileTypeUtil.getInstance().getExtension(cfile.getPath()));
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = FileTypeUtil.getInstance().getMimeType(cfile.getName());
            // getUriForFile needs a FileProvider registered under the authority formed by the
            // package name plus ".provider".
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cfile);
            intent.setDataAndType(uri, type);
            // The chooser wraps the view intent so the user always picks an app, but availability
            // is checked against the plain intent below.
            Intent alwaysChooser = Intent.createChooser(intent, "Complete action using");

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

            // Error code 2 means no installed activity can view this type; code 1 above means the
            // file does not exist.
            if(Helper.checkIfListIsValid(activities)) {
                listener.onSuccess(alwaysChooser);
            }else{
                listener.onError(2, FileTypeUtil.getInstance().getExtension(cfile.getPath()));
            }
        }
    }

}
