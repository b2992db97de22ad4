/*
 * Binds a StandardViewHolder's root, title and description views from the item view, and routes
 * debounced clicks on the root to clickRoot. unbind clears these fields and the listener, then
 * hands over to the parent binding.
 */
package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class SettingsAdapter$StandardViewHolder_ViewBinding extends SettingsAdapter$ParentViewHolder_ViewBinding {
  private SettingsAdapter.StandardViewHolder target;

  private View rootView;

  public SettingsAdapter$StandardViewHolder_ViewBinding(final SettingsAdapter.StandardViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.root, "field 'mRoot' and method 'clickRoot'");
    target.mRoot = Utils.castView(view, R.id.root, "field 'mRoot'", RelativeLayout.class);
    // Kept so unbind can remove the click listener later.
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRoot();
      }
    });
    // target.mTitle here is StandardViewHolder's own field, which hides the one declared in
    // ParentViewHolder.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.settings_title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.settings_description, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.StandardViewHolder target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mTitle = null;
    target.mDescription = null;

    rootView.setOnClickListener(null);
    rootView = null;

    super.unbind();
  }
}
