/*
 * Carries one visibility flag, created only through newBuilder().withVisible(...).build() because
 * the constructor is private.
 */
package com.zalnenor.opendrive.events;

public class EventMainProgress {

    private boolean visible;

    private EventMainProgress(Builder builder) {
        this.visible = builder.visible;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isVisible() {
        return visible;
    }

    public static final class Builder {
        /**
         * Defaults to false, so a builder built without withVisible gives an event that is not
         * visible.
         */
        private boolean visible;

        private Builder() {
        }

        public Builder withVisible(boolean val) {
            visible = val;
            return this;
        }

        public EventMainProgress build() {
            return new EventMainProgress(this);
        }
    }
}
