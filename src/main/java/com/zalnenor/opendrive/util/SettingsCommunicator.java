package com.zalnenor.opendrive.util;

/**
 * Receives the constant of a clicked settings row.
 */
public interface SettingsCommunicator {
    void onSettingsClick(String constant);
}
