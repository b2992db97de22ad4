package com.zalnenor.opendrive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bumptech.glide.Glide;
import com.zalnenor.opendrive.network.NetworkCore;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.util.files.FileProvider;

import host.drive.DriveServer;
import host.storage.StubDocumentsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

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
        server = DriveServer.start(0);
        System.setProperty(NetworkCore.API_URL_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        resetSingleton(FileHelper.class);
        resetSingleton(FileProvider.class);
        Glide.tearDown();
        StubDocumentsProvider.register();
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void stopHost() {
        server.stop();
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every visible TextView under the activity's window. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> out) {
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
