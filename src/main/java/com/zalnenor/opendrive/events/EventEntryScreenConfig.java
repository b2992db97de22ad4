package com.zalnenor.opendrive.events;

/**
 * Title for the entry screen's toolbar, posted by each entry fragment when it starts. Immutable
 * once built. A null title is allowed; the welcome screen posts one to clear the title.
 */
public class EventEntryScreenConfig {
    private String title;

    private EventEntryScreenConfig(Builder builder) {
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

        public EventEntryScreenConfig build() {
            return new EventEntryScreenConfig(this);
        }
    }
}
