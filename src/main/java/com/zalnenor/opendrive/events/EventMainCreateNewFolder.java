package com.zalnenor.opendrive.events;

/**
 * Asks the current listing to create a new folder. Carries no data; receiving an event of this
 * type is the whole signal.
 */
public class EventMainCreateNewFolder {

    public EventMainCreateNewFolder() {

    }
}
