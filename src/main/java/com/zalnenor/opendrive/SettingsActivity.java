package com.zalnenor.opendrive;

import androidx.fragment.app.Fragment;

import com.zalnenor.opendrive.events.EventMainScreenConfig;
import com.zalnenor.opendrive.events.EventSettingsProgress;
import com.zalnenor.opendrive.fragments.main.SettingsFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account information, offline files, downloads destination and log out.
 */
public class SettingsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMainScreenConfig event) {
        setToolbarTitle(event.getTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSettingsProgress event) {
        setProgressVisible(event.isVisible());
    }
}
