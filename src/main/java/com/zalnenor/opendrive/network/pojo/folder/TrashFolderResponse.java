package com.zalnenor.opendrive.network.pojo.folder;

/**
 * Success body of moving a folder to trash. Declares no fields; only the HTTP status is used.
 */
public class TrashFolderResponse {
}
