package com.zalnenor.opendrive.events;

public class EventDownloadProgress {

    public static final int LISTING = 0;
    public static final int PREVIEW = 1;

    private int screen;
    private int progress;

    /**
     * Progress and the screen (LISTING or PREVIEW) come from the caller; the progress range is not
     * checked here.
     */
    public EventDownloadProgress(int progress, int screen) {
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
