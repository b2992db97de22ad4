/*
 * Attaches four views from a file-system listing layout to the fields of the given fragment, and
 * later detaches them. The constructor finds each required view by id in the source view and casts
 * it to the field's type. unbind drops the held target before it nulls the fields. So a second
 * call finds no target and throws, rather than clearing the fields twice.
 */
package com.zalnenor.opendrive.fragments.main;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FragmentFileSystemListing_ViewBinding implements Unbinder {
  private FragmentFileSystemListing target;

  @UiThread
  public FragmentFileSystemListing_ViewBinding(FragmentFileSystemListing target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type. The quoted
    // field name is the label used in that failure message.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.filesystem_listing_root, "field 'mRoot'", RelativeLayout.class);
    target.mListingRecyclerView = Utils.findRequiredViewAsType(source, R.id.filesystem_listing_recyclerview, "field 'mListingRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.filesystem_listing_emptyview, "field 'mEmptyView'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.filesystem_listing_swipelayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFileSystemListing target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mListingRecyclerView = null;
    target.mEmptyView = null;
    target.mSwipeRefreshLayout = null;
  }
}
