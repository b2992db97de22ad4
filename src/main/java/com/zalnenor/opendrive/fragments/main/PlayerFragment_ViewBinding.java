/*
 * Wires PlayerFragment's views from the inflated layout. It finds three views by id, stores them
 * in the fragment's fields, and sends clicks on the no-preview view to openExternalNoPreview
 * through a debounced listener. unbind clears those fields and the listener, and it works only
 * once.
 */
package com.zalnenor.opendrive.fragments.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.zalnenor.opendrive.R;

public class PlayerFragment_ViewBinding implements Unbinder {
    private PlayerFragment target;

    private View viewThumbnail;

    public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent from source, naming the field in the message.
        view = Utils.findRequiredView(source, R.id.player_no_preview, "field 'mViewThumbnail' and method 'openExternalNoPreview'");
        target.mViewThumbnail = Utils.castView(view, R.id.player_no_preview, "field 'mViewThumbnail'", LinearLayout.class);
        // Kept so that unbind can remove the click listener.
        viewThumbnail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openExternalNoPreview();
            }
        });
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_player_root, "field 'mRoot'", RelativeLayout.class);
        target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.exo_player_view, "field 'mPlayerView'", PlayerView.class);
    }

    @Override
    public void unbind() {
        PlayerFragment target = this.target;
        // The first unbind nulls target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewThumbnail = null;
        target.mRoot = null;
        target.mPlayerView = null;

        viewThumbnail.setOnClickListener(null);
        viewThumbnail = null;
    }
}
