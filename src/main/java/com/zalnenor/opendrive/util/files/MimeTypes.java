/*
 * Resolves a file name to a MIME type, asking the platform map first and then a table filled
 * through put. Lookups use the lower-cased extension with its dot, e.g. ".pdf", so table keys must
 * take that form.
 */
package com.zalnenor.opendrive.util.files;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

    private Map<String, String> mMimeTypes = new HashMap<String, String>();

    public void put(String key, String value) {
        value = value.toLowerCase();
        mMimeTypes.put(key, value);
    }

    public String getMimeType(String filename) {
        String ext = FileProvider.getExtension(filename);
        if (ext.length() > 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    ext.substring(1));
            if (mime != null)
                return mime;
        }
        ext = ext.toLowerCase();
        return mMimeTypes.get(ext);
    }
}
