package com.zalnenor.opendrive.network.pojo.file;

/**
 * Success body of a file rename. Declares no fields; only the HTTP status is used.
 */
public class FileRenameResponse {
}
