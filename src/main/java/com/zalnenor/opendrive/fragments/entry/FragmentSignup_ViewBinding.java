package com.zalnenor.opendrive.fragments.entry;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

/**
 * Binds FragmentSignup's views from the inflated layout and clears them in unbind. Each lookup
 * throws if the id is missing or the view has a different type. No click listeners are set here;
 * the fragment sets its own.
 */
public class FragmentSignup_ViewBinding implements Unbinder {
  private FragmentSignup target;

  public FragmentSignup_ViewBinding(FragmentSignup target, View source) {
    this.target = target;

    target.mSignupRoot = Utils.findRequiredViewAsType(source, R.id.signup_root, "field 'mSignupRoot'", RelativeLayout.class);
    target.mFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.signup_first_name, "field 'mFirstNameEditText'", EditText.class);
    target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.signup_last_name, "field 'mLastNameEditText'", EditText.class);
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.signup_email, "field 'mEmailEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.signup_password, "field 'mPasswordEditText'", EditText.class);
    target.mVerifyPasswordEditText = Utils.findRequiredViewAsType(source, R.id.signup_verify_password, "field 'mVerifyPasswordEditText'", EditText.class);
    target.mSignupButton = Utils.findRequiredViewAsType(source, R.id.signup_button, "field 'mSignupButton'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentSignup target = this.target;
    // A second unbind throws; the null target marks bindings that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSignupRoot = null;
    target.mFirstNameEditText = null;
    target.mLastNameEditText = null;
    target.mEmailEditText = null;
    target.mPasswordEditText = null;
    target.mVerifyPasswordEditText = null;
    target.mSignupButton = null;
  }
}
