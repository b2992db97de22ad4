/*
 * Carries a title string, set once in the constructor and only read afterwards.
 */
package com.zalnenor.opendrive.events;

public class EventMainScreenConfig {
    private String title;

    public EventMainScreenConfig(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
