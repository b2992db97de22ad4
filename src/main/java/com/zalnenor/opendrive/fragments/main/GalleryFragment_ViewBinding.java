/*
 * Attaches the gallery pager view, found by id, to the fragment's mGalleryViewPager and nulls it
 * on unbind. The constructor fails if the layout lacks that id or the view is not a ViewPager. A
 * second unbind throws IllegalStateException because the target is already gone.
 */
package com.zalnenor.opendrive.fragments.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class GalleryFragment_ViewBinding implements Unbinder {
  private GalleryFragment target;

  @UiThread
  public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
    this.target = target;

    target.mGalleryViewPager = Utils.findRequiredViewAsType(source, R.id.gallery_viewpager, "field 'mGalleryViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGalleryViewPager = null;
  }
}
