/*
 * Carries an upload error message string, set once in the constructor and only read afterwards.
 */
package com.zalnenor.opendrive.events;

public class EventUploadErrorMessage {
    private String message;

    public EventUploadErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
