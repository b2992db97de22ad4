package com.zalnenor.opendrive.network.pojo.file;

/**
 * Success body of moving a file to trash. Declares no fields; only the HTTP status is used.
 */
public class TrashFileResponse {
}
