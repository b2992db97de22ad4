package com.zalnenor.opendrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.zalnenor.opendrive.events.EventEntryProgress;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.events.EventReplaceEntryFragment;
import com.zalnenor.opendrive.fragments.entry.FragmentWelcome;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.ParentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher. With a stored login it goes straight on to MainActivity; otherwise it hosts the
 * welcome, login, sign-up and authorize screens.
 */
public class EntryActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.get().entryData().isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_entry);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.entry_fragment_container, new FragmentWelcome())
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventReplaceEntryFragment event) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.entry_fragment_container, event.getFragment());
        if (event.isAddToBackStack()) {
            transaction.addToBackStack(event.getNameForBackstack());
        }
        transaction.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntryScreenConfig event) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(event.getTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntryProgress event) {
        findViewById(R.id.entry_progress).setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
    }
}
