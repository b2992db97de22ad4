/*
 * Base class for the app's fragments that maps Android lifecycle callbacks onto a fixed sequence
 * of hooks that subclasses implement. onAttach stores the context used by the find* resource
 * helpers, and onCreate hands arguments to extractArguments. onCreateView inflates
 * provideLayoutResourceId and binds views with ButterKnife, and onViewCreated then runs
 * setViewBehaviour followed by setupData. onStart registers with the app's event bus, posts the
 * toolbar title and calls setScreenName, while onStop and onDestroy unregister. Each callback logs
 * the subclass name for tracing.
 */
package com.zalnenor.opendrive.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalnenor.opendrive.events.EventMainScreenConfig;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.SLog;

import org.greenrobot.eventbus.Subscribe;

public abstract class ParentFragment extends Fragment {
    private static final String TAG = "ParentFragment";
    /**
     * Set in onAttach and nulled in onDetach, so findString and the other find* helpers work only
     * while the fragment is attached.
     */
    public Context fragmentContext;
    public String screenName;
    private Unbinder mUnbinder;

    @Override
    public void onStart() {
        super.onStart();
        SLog.d(TAG, getClass().getSimpleName() + " # onStart");
        // Paired with the unregister in onStop, so the fragment receives bus events only between
        // onStart and onStop.
        App.get().bus().register(this);
        // The title comes from the subclass; FragmentLogin and FragmentAuthorize both return null
        // here and post their own titles through EventEntryScreenConfig afterwards.
        App.get().bus().post(new EventMainScreenConfig(provideToolbarTitle()));
        setScreenName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SLog.d(TAG, getClass().getSimpleName() + " # onDestroy");
        App.get().bus().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SLog.d(TAG, getClass().getSimpleName() + " # onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        App.get().bus().unregister(this);
        SLog.d(TAG, getClass().getSimpleName() + " # onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentContext = null;
        SLog.d(TAG, getClass().getSimpleName() + " # onDetach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SLog.d(TAG, getClass().getSimpleName() + " # onCreate");
        // extractArguments runs only when arguments were supplied, so a subclass created without
        // them keeps its argument-backed fields null.
        if (getArguments() != null) {
            extractArguments();
        }
        SLog.d("ttitle", "title: "+provideToolbarTitle());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentContext = context;
        SLog.d(TAG, getClass().getSimpleName() + " # onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        SLog.d(TAG, getClass().getSimpleName() + " # onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(provideLayoutResourceId(), viewGroup, false);
        // Binding here, before onViewCreated, means setViewBehaviour and setupData can already use
        // the @BindView fields.
        mUnbinder = ButterKnife.bind(this, view);
        SLog.d(TAG, "butternkife bound!");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SLog.d(TAG, getClass().getSimpleName() + " # onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        setViewBehaviour();
        setupData(savedInstanceState);
    }

    @Override
    public void onResume() {
        SLog.d(TAG, getClass().getSimpleName() + " # onResume");
        super.onResume();
    }

    /**
     * Hook called from onCreate only when arguments exist, before any view is created; it does
     * nothing by default.
     */
    public void extractArguments() {

    }

    /**
     * Hook run after setViewBehaviour; the bundle is null when the fragment is created for the
     * first time.
     */
    public void setupData(Bundle savedInstanceState) {
    }

    public abstract int provideLayoutResourceId();
    public abstract String provideToolbarTitle();
    public abstract void setViewBehaviour();
    public abstract void setScreenName();

    public void logArguments() {
        SLog.logAllExtras(TAG, getArguments());
    }

    public String findString(int resId) {
        return fragmentContext.getResources().getString(resId);
    }

    public int findDimension(int resId) {
        // getDimension returns pixels as a float and the cast truncates, so 12.75 becomes 12.
        return (int)fragmentContext.getResources().getDimension(resId);
    }

    public int findInteger(int resId) {
        return fragmentContext.getResources().getInteger(resId);
    }

    public int findColor(int resId){
        return fragmentContext.getResources().getColor(resId);
    }


    @Subscribe
    public void onEventGeneric (String event) {

    }

    // Dims the touched view while pressed and reports the release to the listener
    public View.OnTouchListener getAlphaTouchListener(final OnTouchUpListener onTouchUpListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN makes this view the target for the rest of the gesture, so
                // it later receives the UP or CANCEL that restores full opacity.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.8f);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1.0f);
                    onTouchUpListener.onTouchUp(v.getId());
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Callback for getAlphaTouchListener; it receives the id of the released view so one listener
     * can serve several views.
     */
    public interface OnTouchUpListener {
        void onTouchUp(int viewId);
    }
}
