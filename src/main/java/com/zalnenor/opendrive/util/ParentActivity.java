/*
 * Base activity that wraps its context with ViewPump, so view inflation passes through ViewPump.
 * It keeps the activity registered on the app-wide bus from App: onCreate registers
 * unconditionally, onStart and onResume re-register only if registration was lost, and onDestroy
 * unregisters.
 */
package com.zalnenor.opendrive.util;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ParentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        SLog.d("ParentActivity", "On Start Callback for " + getClass());
        // The isRegistered guard keeps these callbacks from registering a second time after
        // onCreate already did.
        if(!App.get().bus().isRegistered(this)) {
            App.get().bus().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!App.get().bus().isRegistered(this)) {
            App.get().bus().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.get().bus().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.get().bus().register(this);
    }
}
