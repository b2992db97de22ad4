/*
 * Asks for a picker of one kind, given as PICK_FILE, PICK_PHOTO or PICK_CAMERA, and is built
 * through the nested Builder.
 */
package com.zalnenor.opendrive.events;

public class EventShowPicker {

    public static final int PICK_FILE = 1;
    public static final int PICK_PHOTO = 2;
    public static final int PICK_CAMERA = 3;

    private int type;

    private EventShowPicker(Builder builder) {
        this.type = builder.type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getType() {
        return type;
    }

    public static final class Builder {
        /**
         * Defaults to 0, which matches none of the constants, and withType accepts any int without
         * checking it.
         */
        private int type;

        private Builder() {
        }

        public Builder withType(int val) {
            type = val;
            return this;
        }

        public EventShowPicker build() {
            return new EventShowPicker(this);
        }
    }
}
