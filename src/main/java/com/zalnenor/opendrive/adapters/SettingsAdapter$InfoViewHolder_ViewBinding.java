package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

/**
 * Binds InfoViewHolder's description and root after the parent binding has bound the title.
 */
public class SettingsAdapter$InfoViewHolder_ViewBinding extends SettingsAdapter$ParentViewHolder_ViewBinding {
  private SettingsAdapter.InfoViewHolder target;

  public SettingsAdapter$InfoViewHolder_ViewBinding(SettingsAdapter.InfoViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.mDescription = Utils.findRequiredViewAsType(source, R.id.settings_description, "field 'mDescription'", TextView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.InfoViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescription = null;
    target.mRoot = null;

    super.unbind();
  }
}
