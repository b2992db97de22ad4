/*
 * Connects FragmentAuthorize to its inflated layout. The constructor looks up the root, the code
 * field and the auth button by id, checks their types and assigns them to the fragment's fields.
 * It also attaches a debouncing click listener to the SMS text that calls onSendSmsClick. unbind
 * reverses this by nulling the fields and removing the listener.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FragmentAuthorize_ViewBinding implements Unbinder {
  private FragmentAuthorize target;

  private View authSmsTextView;

  public FragmentAuthorize_ViewBinding(final FragmentAuthorize target, View source) {
    this.target = target;

    target.mAuthRoot = Utils.findRequiredViewAsType(source, R.id.auth_root, "field 'mAuthRoot'", RelativeLayout.class);
    target.mCodeEditText = Utils.findRequiredViewAsType(source, R.id.auth_code, "field 'mCodeEditText'", EditText.class);
    target.mAuthButton = Utils.findRequiredViewAsType(source, R.id.auth_button, "field 'mAuthButton'", TextView.class);
    View view;
    // The description string names the method that needs this view, for the error raised when the
    // id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.auth_sms_text, "method 'onSendSmsClick'");
    authSmsTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSendSmsClick();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentAuthorize target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAuthRoot = null;
    target.mCodeEditText = null;
    target.mAuthButton = null;

    authSmsTextView.setOnClickListener(null);
    authSmsTextView = null;
  }
}
