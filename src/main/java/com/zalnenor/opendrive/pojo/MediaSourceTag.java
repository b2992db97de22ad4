package com.zalnenor.opendrive.pojo;

/**
 * Tag of one playlist source: the file's name and its position in the playlist.
 */
public class MediaSourceTag {

    private String name;
    private int index;

    public MediaSourceTag(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
