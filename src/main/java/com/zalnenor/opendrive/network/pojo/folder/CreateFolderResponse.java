package com.zalnenor.opendrive.network.pojo.folder;

/**
 * Success body of a created folder. Declares no fields; only the HTTP status is used.
 */
public class CreateFolderResponse {
}
