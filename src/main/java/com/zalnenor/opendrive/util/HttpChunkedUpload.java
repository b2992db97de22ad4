/*
 * Holds a single upload method whose body is empty.
 */
package com.zalnenor.opendrive.util;

public class HttpChunkedUpload {

    public void upload() {
    }
}
