/*
 * Shows a welcome screen whose two buttons lead to login or sign-up. Each tap builds an
 * EventReplaceEntryFragment holding a new fragment instance, with back-stack addition requested,
 * and passes it to App.goToScreen. On start, it posts a screen config with a null title to the
 * event bus.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.events.EventReplaceEntryFragment;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.util.App;

public class FragmentWelcome extends ParentFragment implements View.OnClickListener {

  @BindView(R.id.welcome_login_button)
  TextView mLoginButton;
  @BindView(R.id.welcome_signup_button)
  TextView mSignUpButton;
  @BindView(R.id.welcome_buttons)
  LinearLayout mWelcomeButtonsContainer;

  @Override
  public int provideLayoutResourceId() {
    return R.layout.fragment_welcome;
  }

  @Override
  public void setViewBehaviour() {
    // Both buttons share this fragment as their listener, and onClick tells them apart by view id.
    mLoginButton.setOnClickListener(this);
    mSignUpButton.setOnClickListener(this);
  }

  @Override
  public void setScreenName() {
  }

  @Override
  public String provideToolbarTitle() {
    return null;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.welcome_login_button:
        openLoginScreen();
        break;
      case R.id.welcome_signup_button:
        openSignUpScreen();
        break;
    }
  }

  private void openLoginScreen() {
    // A new FragmentLogin is built on every tap, and the event asks for the replacement to be
    // added to the back stack.
    App.get()
       .goToScreen(EventReplaceEntryFragment.newBuilder()
                                            .withFragment(new FragmentLogin())
                                            .withAddToBackStack(true)
                                            .build());
  }

  private void openSignUpScreen() {
    // Same as the login path, but it carries a new FragmentSignup instead.
    App.get()
       .goToScreen(EventReplaceEntryFragment.newBuilder()
                                            .withFragment(new FragmentSignup())
                                            .withAddToBackStack(true)
                                            .build());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Posts a null title, whereas the sign-up screen posts its own title string from onStart.
    App.get().bus().post(EventEntryScreenConfig.newBuilder()
                                               .withTitle(null)
                                               .build());
  }
}
