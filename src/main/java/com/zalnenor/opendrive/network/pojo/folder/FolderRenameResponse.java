package com.zalnenor.opendrive.network.pojo.folder;

/**
 * Success body of a folder rename. Declares no fields; only the HTTP status is used.
 */
public class FolderRenameResponse {
}
