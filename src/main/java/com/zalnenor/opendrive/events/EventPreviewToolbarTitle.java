package com.zalnenor.opendrive.events;

/**
 * Title for the preview toolbar, posted by the preview and player screens. Immutable once built;
 * a title not given to the Builder stays null.
 */
public class EventPreviewToolbarTitle {
    private String title;

    private EventPreviewToolbarTitle(Builder builder) {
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

        public EventPreviewToolbarTitle build() {
            return new EventPreviewToolbarTitle(this);
        }
    }
}
