/*
 * Process-wide singleton that wires the app together: onCreate stores the instance, builds the
 * shared EventBus and the stored-login manager, and starts tracking the resumed activity through
 * lifecycle callbacks. Screens talk through that bus, so progress toggles and fragment switches
 * are posted as events rather than called directly. The tracked activity is what the
 * session-expired dialog and the clear-and-restart path act on, so neither touches an activity
 * while none is resumed.
 */
package com.zalnenor.opendrive.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.EntryActivity;
import com.zalnenor.opendrive.events.EventEntryProgress;
import com.zalnenor.opendrive.events.EventMainProgress;
import com.zalnenor.opendrive.events.EventPreviewProgress;
import com.zalnenor.opendrive.events.EventReplaceEntryFragment;
import com.zalnenor.opendrive.events.EventReplaceMainFragment;
import com.zalnenor.opendrive.events.EventSettingsProgress;
import com.zalnenor.opendrive.memory.EntryDataManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The Application: holds the one event bus and the stored login, turns progress requests into the
 * progress event of each screen, and restarts the app at the entry screen.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /** Screens for showProgress/hideProgress. */
    public static final int SCREEN_ENTRY = 1;
    /**
     * Values are 1, 2, 3 and 5; any other int passed to showProgress or hideProgress matches no
     * case and posts nothing.
     */
    public static final int SCREEN_MAIN = 2;
    public static final int SCREEN_PREVIEW = 3;
    public static final int SCREEN_SETTINGS = 5;

    /**
     * Set in onCreate, so get returns null if called before the Application is created.
     */
    private static App sInstance;

    private EventBus mBus;
    private EntryDataManager mEntryDataManager;
    private Activity mCurrentActivity;
    private MaterialDialog mUnauthorizedDialog;

    public static App get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Silences the log line and the NoSubscriberEvent that EventBus would otherwise produce
        // when an event, such as a progress toggle for a screen not shown, has no subscriber.
        mBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        mEntryDataManager = new EntryDataManager(this);
        FileTypeUtil.initialize(this);
        registerActivityLifecycleCallbacks(this);
    }

    public EventBus bus() {
        return mBus;
    }

    public EntryDataManager entryData() {
        return mEntryDataManager;
    }

    public void showProgress(int screen) {
        postProgress(screen, true);
    }

    public void hideProgress(int screen) {
        postProgress(screen, false);
    }

    private void postProgress(int screen, boolean visible) {
        switch (screen) {
            case SCREEN_ENTRY:
                mBus.post(EventEntryProgress.newBuilder().withVisible(visible).build());
                break;
            case SCREEN_MAIN:
                mBus.post(EventMainProgress.newBuilder().withVisible(visible).build());
                break;
            case SCREEN_PREVIEW:
                // The preview event takes the flag through withEnable, unlike the other three
                // screens.
                mBus.post(EventPreviewProgress.newBuilder().withEnable(visible).build());
                break;
            case SCREEN_SETTINGS:
                mBus.post(EventSettingsProgress.newBuilder().withVisible(visible).build());
                break;
        }
    }

    public void goToScreen(EventReplaceEntryFragment event) {
        mBus.post(event);
    }

    public void goToScreen(EventReplaceMainFragment event) {
        mBus.post(event);
    }

    /**
     * Starts the entry activity as a new task, so whatever was on screen is gone. The caller
     * finishes its own activity.
     */
    public void restartApplication(Activity activity) {
        Intent intent = new Intent(this, EntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void clearDataAndRestartApplication() {
        mEntryDataManager.clearData();
        // Read into a local before restarting so the null check and finish act on the activity
        // that was resumed when this call began.
        Activity current = mCurrentActivity;
        restartApplication(current);
        // With no resumed activity, data is still cleared and the entry screen still starts; only
        // the finish is skipped.
        if (current != null) {
            current.finish();
        }
    }

    /**
     * A logged-in call was answered 401: the current screen shows the session-expired dialog, once
     * until it is answered.
     */
    public void showUnauthorizedDialog() {
        // Once the dialog is dismissed isShowing turns false, so a later 401 builds a fresh dialog
        // for whichever activity is then resumed.
        if (mCurrentActivity == null || (mUnauthorizedDialog != null && mUnauthorizedDialog.isShowing())) {
            return;
        }
        mUnauthorizedDialog = Helper.getUnathorizedStatusDialog(mCurrentActivity);
        mUnauthorizedDialog.show();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the tracked one, so a late pause from an older
        // activity cannot wipe a newer resumed one.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
