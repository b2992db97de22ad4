package com.zalnenor.opendrive;

import androidx.fragment.app.Fragment;

import com.zalnenor.opendrive.events.EventPreviewProgress;
import com.zalnenor.opendrive.events.EventPreviewToolbarTitle;
import com.zalnenor.opendrive.fragments.main.PlayerFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays the audio and video files of the listing, starting at the one in ARGS_FILE_ID.
 */
public class PlayerActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return PlayerFragment.newInstance(getIntent().getStringExtra(PlayerFragment.ARGS_FILE_ID));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPreviewToolbarTitle event) {
        setToolbarTitle(event.getTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPreviewProgress event) {
        setProgressVisible(event.isEnable());
    }
}
