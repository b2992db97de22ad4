/*
 * Carries a URL string, set only through the nested Builder because the constructor is private;
 * newBuilder(copy) starts a builder from an existing event's URL.
 */
package com.zalnenor.opendrive.events;

public class EventLaunchCustomTab {

    private String url;

    public String getUrl() {
        return url;
    }

    private EventLaunchCustomTab(Builder builder) {
        this.url = builder.url;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Reads the URL through the getter, so a caller can change it and build a new event while the
     * original stays as it was.
     */
    public static Builder newBuilder(EventLaunchCustomTab copy) {
        Builder builder = new Builder();
        builder.url = copy.getUrl();
        return builder;
    }

    public static final class Builder {
        /**
         * Starts as null, and nothing checks the value, so build() also accepts a null or empty
         * URL.
         */
        private String url;

        private Builder() {
        }

        public Builder withUrl(String val) {
            url = val;
            return this;
        }

        public EventLaunchCustomTab build() {
            return new EventLaunchCustomTab(this);
        }
    }
}
