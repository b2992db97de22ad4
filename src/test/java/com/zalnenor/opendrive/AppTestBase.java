/*
 * Sets up, before each Robolectric test, a new drive server, a test WorkManager that runs work
 * synchronously, and the app's singletons and caches emptied; after each test it stops the server.
 * The main looper is paused, so every helper that waits must idle it to let posted UI work run.
 * waitFor is the polling loop the other helpers build on. startLoggedIn, startNext, clickRow and
 * chooseOption drive the real screens. rowView and indexOfRow find listing rows through the
 * adapter's data and a forced layout. latestDialog and visibleTexts read back what is on screen.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zalnenor.opendrive.adapters.FileSystemAdapter;
import com.zalnenor.opendrive.network.NetworkCore;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.util.files.FileProvider;

import host.drive.DriveServer;
import host.storage.StubDocumentsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a fresh drive server (pointed at by the API URL setting), a fresh storage
 * provider, a test WorkManager, and the app's process-wide singletons cleared as a new process
 * would have them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected DriveServer server;
    protected Context context;

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the system pick a free port; server.url() then gives the address actually
        // used.
        server = DriveServer.start(0);
        System.setProperty(NetworkCore.API_URL_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        // Nulling each sInstance field makes the next access build the singleton anew for this
        // test's application.
        resetSingleton(FileHelper.class);
        resetSingleton(FileProvider.class);
        // androidx's FileProvider keeps the folders of the first app it served; each test's app has its own.
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The cache is static, so without clearing it a later test would resolve paths against an
        // earlier test's application.
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        // Drops Glide's process-wide instance so it is built again with this test's context.
        Glide.tearDown();
        StubDocumentsProvider.register();
        // With the SynchronousExecutor, enqueued work runs on the calling thread instead of a
        // background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void stopHost() {
        // Only the server is torn down here; everything else is reset at the start of the next
        // test.
        server.stop();
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        // Requires a static field named sInstance; a NoSuchFieldException propagates and fails the
        // setup.
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15-second deadline counts from the first call; each poll takes about 10 ms plus the
        // looper's work.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Posted main-thread tasks run only when the paused looper is idled, so each round
            // runs them before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one last check always happens after
            // the time is up before the assertion fails.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** From the launcher through welcome and login with the seed account to the main listing. */
    protected MainActivity startLoggedIn() {
        // setup() takes the activity through create, start and resume.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        entry.findViewById(R.id.welcome_login_button).performClick();
        // The form appears only after the click's posted work runs, so it is waited for rather
        // than read at once.
        waitFor("login form", () -> entry.findViewById(R.id.login_email) != null);
        ((EditText) entry.findViewById(R.id.login_email)).setText(DriveServer.SEED_EMAIL);
        ((EditText) entry.findViewById(R.id.login_password)).setText(DriveServer.SEED_PASSWORD);
        entry.findViewById(R.id.login_button).performClick();
        MainActivity main = startNext(entry, MainActivity.class);
        // Documents is a row of the seed account's root, so seeing its text means the first
        // listing has arrived and been bound.
        waitFor("root listing", () -> visibleTexts(main).contains("Documents"));
        return main;
    }

    /** Starts, as the system would, the activity that {@code from} asked for last. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // peek leaves the intent queued; getNextStartedActivity below consumes it, so a later call
        // sees the next start.
        waitFor(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the recorded intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the listing row with this name, scrolling it into view first. */
    protected static void clickRow(Activity activity, String name) {
        rowView(activity, name).performClick();
    }

    /** Opens the row's options menu and picks an option (1 rename, 2 share, 3 download, 4 trash). */
    protected static void chooseOption(Activity activity, String name, int option) {
        rowView(activity, name).findViewById(R.id.filesystem_item_options).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        // findItem looks up by item id, so the option number passed in must be the menu item's id;
        // the listener is called directly instead of tapping the popup.
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(option));
        // Runs whatever the chosen option posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowView(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.filesystem_listing_recyclerview);
        // The row may be in the adapter's data before any view exists for it, so its position is
        // found from the data.
        waitFor("row " + name, () -> indexOfRow(list, name) >= 0);
        list.scrollToPosition(indexOfRow(list, name));
        // Without a measure and layout at a fixed 1080 by 1920 size, the RecyclerView creates no
        // child views, and the scrolled-to row would not be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only attached children are searched, which is why the list is scrolled to the row
            // first.
            if (name.equals(((TextView) row.findViewById(R.id.filesystem_item_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int indexOfRow(RecyclerView list, String name) {
        FileSystemAdapter adapter = (FileSystemAdapter) list.getAdapter();
        // No adapter yet means no listing; -1 keeps waitFor polling.
        if (adapter == null) {
            return -1;
        }
        try {
            // Reads the adapter's private mItems list by reflection and compares each item's text
            // with the name.
            Field items = FileSystemAdapter.class.getDeclaredField("mItems");
            items.setAccessible(true);
            List<?> rows = (List<?>) items.get(adapter);
            for (int i = 0; i < rows.size(); i++) {
                if (name.equals(((FileSystemItem) rows.get(i)).getText())) {
                    return i;
                }
            }
            return -1;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog on screen now (MaterialDialog is an android.app.Dialog). */
    protected static MaterialDialog latestDialog() {
        // Idles first so a dialog whose showing was posted exists; the result is null when no
        // dialog was shown, which callers check.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The texts of every visible TextView under the activity's window. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> out) {
        // A view that is invisible or gone prunes its whole subtree, so hidden texts are never
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
