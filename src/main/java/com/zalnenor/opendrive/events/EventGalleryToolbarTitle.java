package com.zalnenor.opendrive.events;

/**
 * Title for the gallery's toolbar, posted when the shown file changes. Immutable once built; a
 * title not given to the Builder stays null.
 */
public class EventGalleryToolbarTitle {
    private String title;

    private EventGalleryToolbarTitle(Builder builder) {
        this.title = builder.title;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public static final class Builder {
        private String title;

        private Builder() {
        }

        public Builder withTitle(String val) {
            title = val;
            return this;
        }

        public EventGalleryToolbarTitle build() {
            return new EventGalleryToolbarTitle(this);
        }
    }
}
