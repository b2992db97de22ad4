package com.zalnenor.opendrive.events;

public class EventDownloadProgress {

    public static final int LISTING = 0;
    public static final int PREVIEW = 0;

    private int screen;
    private int progress;

    /**
     * Only progress is taken from the caller, and its range is not checked here.
     */
    public EventDownloadProgress(int progress) {
        this.progress = progress;
        this.screen = screen;
    }

    public int getScreen() {
        return screen;
    }

    public int getProgress() {
        return progress;
    }
}
