package com.zalnenor.opendrive;

import androidx.fragment.app.Fragment;

import com.zalnenor.opendrive.events.EventPreviewProgress;
import com.zalnenor.opendrive.events.EventPreviewToolbarTitle;
import com.zalnenor.opendrive.fragments.main.PreviewFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a file that is neither image nor media: text inline, PDF in the viewer, others through
 * another app.
 */
public class PreviewActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return PreviewFragment.newInstance(getIntent().getParcelableExtra(PreviewFragment.ARGS_FILE),
                getIntent().getBooleanExtra(PreviewFragment.ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS, false));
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
