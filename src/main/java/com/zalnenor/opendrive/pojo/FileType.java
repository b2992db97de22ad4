package com.zalnenor.opendrive.pojo;

/**
 * One entry of raw/filetypes: an extension (no dot), its kind and its MIME type.
 */
public class FileType {

    private String extension;
    private String type;
    private String mimetype;

    public String getExtension() {
        return extension;
    }

    public String getType() {
        return type;
    }

    public String getMimetype() {
        return mimetype;
    }
}
