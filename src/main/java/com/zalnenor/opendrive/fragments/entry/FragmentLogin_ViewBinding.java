/*
 * Connects the login fragment's root, image, email, password and login views to its fields, and
 * routes taps on the forgot-password text to onForgotPasswordClick. The constructor does all
 * lookups at once. unbind reverses them by nulling the same fields and detaching the click
 * listener.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FragmentLogin_ViewBinding implements Unbinder {
  private FragmentLogin target;

  private View forgotPasswordTextView;

  /**
   * Each lookup is required. If a view with that id is missing or has the wrong type,
   * ButterKnife's Utils throws, and the quoted description names the field or method in the
   * message.
   */
  public FragmentLogin_ViewBinding(final FragmentLogin target, View source) {
    this.target = target;

    View view;
    target.mLoginRoot = Utils.findRequiredViewAsType(source, R.id.login_root, "field 'mLoginRoot'", RelativeLayout.class);
    target.mLoginImageView = Utils.findRequiredViewAsType(source, R.id.login_imageview, "field 'mLoginImageView'", ImageView.class);
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'mEmailEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mPasswordEditText'", EditText.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'mLoginButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login_forgot_passwor_text, "method 'onForgotPasswordClick'");
    // The view is kept here so unbind can detach its listener later. The fragment has no field of
    // its own for it.
    forgotPasswordTextView = view;
    // A DebouncingOnClickListener drops taps that follow too closely on one it has just accepted,
    // so a quick double tap calls onForgotPasswordClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onForgotPasswordClick();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentLogin target = this.target;
    // A second unbind call fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginRoot = null;
    target.mLoginImageView = null;
    target.mEmailEditText = null;
    target.mPasswordEditText = null;
    target.mLoginButton = null;

    // Removing the listener drops the anonymous handler, and with it that handler's reference to
    // the fragment.
    forgotPasswordTextView.setOnClickListener(null);
    forgotPasswordTextView = null;
  }
}
