/*
 * Read-only holder for an error reply; with no setters or constructor, its fields are set only by
 * reflection, and error stays null if never set.
 */
package com.zalnenor.opendrive.network;

/**
 * An error body of the API: {"error":{"code":N,"message":"..."}}.
 */
public class RootObject {

    private Error error;

    public Error getError() {
        return error;
    }

    public static class Error {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
