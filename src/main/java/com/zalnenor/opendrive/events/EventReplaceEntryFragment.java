/*
 * Describes a fragment swap together with its back-stack settings, and is built through the nested
 * Builder. getNameForBackstack picks the back-stack entry name, and when the given name fails
 * Helper.checkIfStringIsValid it falls back to the fragment's simple class name. Because the
 * builder's addToBackStack defaults to false, a fragment goes onto the back stack only when the
 * caller calls withAddToBackStack(true).
 */
package com.zalnenor.opendrive.events;

import androidx.fragment.app.Fragment;

import com.zalnenor.opendrive.util.Helper;

public class EventReplaceEntryFragment {

    private Fragment fragment;
    private String backStackEntryName;
    /**
     * The constructor always overwrites the true initializer with the builder's value, which is
     * false unless it was set.
     */
    private boolean addToBackStack = true;

    private EventReplaceEntryFragment(Builder builder) {
        this.fragment = builder.fragment;
        this.backStackEntryName = builder.backStackEntryName;
        this.addToBackStack = builder.addToBackStack;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The fallback reads the fragment's class, so the fragment must be set whenever no valid name
     * is given; for example, a fragment of class SettingsFragment with no name gives
     * "SettingsFragment".
     */
    public String getNameForBackstack() {
        return Helper.checkIfStringIsValid(backStackEntryName) ? backStackEntryName : fragment.getClass().getSimpleName();
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getBackStackEntryName() {
        return backStackEntryName;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public static final class Builder {
        private Fragment fragment;
        private String backStackEntryName;
        private boolean addToBackStack;

        private Builder() {
        }

        public Builder withFragment(Fragment val) {
            fragment = val;
            return this;
        }

        public Builder withBackStackEntryName(String val) {
            backStackEntryName = val;
            return this;
        }

        public Builder withAddToBackStack(boolean val) {
            addToBackStack = val;
            return this;
        }

        public EventReplaceEntryFragment build() {
            return new EventReplaceEntryFragment(this);
        }
    }
}
