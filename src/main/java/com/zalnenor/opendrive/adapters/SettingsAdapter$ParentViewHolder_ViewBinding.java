package com.zalnenor.opendrive.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

/**
 * Binds the title every settings row has. The bindings of the holder subclasses extend this one
 * and call unbind here last.
 */
public class SettingsAdapter$ParentViewHolder_ViewBinding implements Unbinder {
  private SettingsAdapter.ParentViewHolder target;

  public SettingsAdapter$ParentViewHolder_ViewBinding(SettingsAdapter.ParentViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.settings_title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.ParentViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
