package com.zalnenor.opendrive.util;

import com.zalnenor.opendrive.pojo.FileSystemItem;

/**
 * An item's options menu: 1 rename, 2 share, 3 download, 4 trash.
 */
public interface OnOptionClickListener {
    void onOptionClick(FileSystemItem fileSystemItem, int option);
}
