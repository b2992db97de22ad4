package com.zalnenor.opendrive;

import androidx.fragment.app.Fragment;

import com.zalnenor.opendrive.events.EventGalleryToolbarTitle;
import com.zalnenor.opendrive.fragments.main.GalleryFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages through the images of the listing, opening at the one in ARGS_FILE_ID.
 */
public class GalleryActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return GalleryFragment.newInstance(getIntent().getStringExtra(GalleryFragment.ARGS_FILE_ID));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGalleryToolbarTitle event) {
        setToolbarTitle(event.getTitle());
    }
}
