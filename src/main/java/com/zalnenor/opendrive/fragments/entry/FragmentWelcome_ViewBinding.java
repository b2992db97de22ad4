/*
 * Assigns the welcome fragment's button container and its two buttons from the given root view,
 * and nulls them again on unbind. It sets no listeners, because the fragment wires its own clicks
 * in setViewBehaviour.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnenor.opendrive.R;

public class FragmentWelcome_ViewBinding implements Unbinder {
  private FragmentWelcome target;

  public FragmentWelcome_ViewBinding(FragmentWelcome target, View source) {
    this.target = target;

    target.mWelcomeButtonsContainer = Utils.findRequiredViewAsType(source, R.id.welcome_buttons, "field 'mWelcomeButtonsContainer'", LinearLayout.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.welcome_login_button, "field 'mLoginButton'", TextView.class);
    target.mSignUpButton = Utils.findRequiredViewAsType(source, R.id.welcome_signup_button, "field 'mSignUpButton'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentWelcome target = this.target;
    // A second unbind throws here, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWelcomeButtonsContainer = null;
    target.mLoginButton = null;
    target.mSignUpButton = null;
  }
}
