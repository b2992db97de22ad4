/*
 * Immutable row description for the settings list, made only through Builder.aSettingsItem() and
 * its chain. Nothing checks type against the known row kinds, and a builder without withType keeps
 * the int default 0, so that row counts as a section title.
 */
package com.zalnenor.opendrive.pojo;

/**
 * One row of the settings list. Type 0 section title, 1 value, 2 action, 3 version; the constant
 * names the row for clicks.
 */
public class SettingsItem {

    private int type;
    private String title;
    private String description;
    private String constant;

    private SettingsItem(Builder builder) {
        type = builder.type;
        title = builder.title;
        description = builder.description;
        constant = builder.constant;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getConstant() {
        return constant;
    }

    public static final class Builder {
        private int type;
        private String title;
        private String description;
        private String constant;

        /**
         * Private, so aSettingsItem is the single entry point for building rows.
         */
        private Builder() {
        }

        public static Builder aSettingsItem() {
            return new Builder();
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withConstant(String constant) {
            this.constant = constant;
            return this;
        }

        /**
         * Copies the four current values into a new item; text fields left unset stay null.
         */
        public SettingsItem build() {
            return new SettingsItem(this);
        }
    }
}
