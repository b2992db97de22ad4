/*
 * Carries one boolean flag, set through the nested Builder because the constructor is private;
 * newBuilder(copy) starts a builder from an existing event's value.
 */
package com.zalnenor.opendrive.events;

public class EventEnableFam {
    boolean enable;

    private EventEnableFam(Builder builder) {
        this.enable = builder.enable;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies the flag from an existing event, so a caller can change it and build a new event
     * while the original stays as it was.
     */
    public static Builder newBuilder(EventEnableFam copy) {
        Builder builder = new Builder();
        builder.enable = copy.enable;
        return builder;
    }

    public boolean isEnable() {
        return enable;
    }

    public static final class Builder {
        private boolean enable;

        private Builder() {
        }

        public Builder withEnable(boolean val) {
            enable = val;
            return this;
        }

        public EventEnableFam build() {
            return new EventEnableFam(this);
        }
    }
}
