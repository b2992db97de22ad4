/*
 * Carries no fields, so the event's type alone is the message.
 */
package com.zalnenor.opendrive.events;

public class EventMainUploadFile {

    public EventMainUploadFile() {

    }
}
