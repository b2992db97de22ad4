/*
 * Carries one enable flag, created only through newBuilder().withEnable(...).build() because the
 * constructor is private.
 */
package com.zalnenor.opendrive.events;

public class EventPreviewProgress {

    private boolean enable;

    private EventPreviewProgress(Builder builder) {
        this.enable = builder.enable;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isEnable() {
        return enable;
    }

    public static final class Builder {
        /**
         * Defaults to false, so a builder built without withEnable gives an event with enable set
         * to false.
         */
        private boolean enable;

        private Builder() {
        }

        public Builder withEnable(boolean val) {
            enable = val;
            return this;
        }

        public EventPreviewProgress build() {
            return new EventPreviewProgress(this);
        }
    }
}
