/*
 * Collects sign-up details in a form and checks them. It then sends a sign-up request and, once
 * the server accepts it, logs in with the same email and password and opens MainActivity. A tap on
 * the sign-up button runs isFormValid, and only a valid form goes on to clear focus and call
 * signUp. Each request is kept in a field so that onDestroy can cancel it and the callbacks can
 * ignore late results. Both requests show the entry-screen progress indicator and hide it when
 * their callback runs.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventEntryProgress;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.network.pojo.users.SignupRequest;
import com.zalnenor.opendrive.network.pojo.users.SignupResponse;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.SLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSignup extends ParentFragment implements View.OnClickListener,
    View.OnFocusChangeListener {

  @BindView(R.id.signup_root)
  RelativeLayout mSignupRoot;
  @BindView(R.id.signup_first_name)
  EditText mFirstNameEditText;
  @BindView(R.id.signup_last_name)
  EditText mLastNameEditText;
  @BindView(R.id.signup_email)
  EditText mEmailEditText;
  @BindView(R.id.signup_password)
  EditText mPasswordEditText;
  @BindView(R.id.signup_verify_password)
  EditText mVerifyPasswordEditText;
  @BindView(R.id.signup_button)
  TextView mSignupButton;

  /**
   * Kept so onDestroy can cancel a pending call. It is null until signUp first runs.
   */
  Call<SignupResponse> mSignupRequest;
  /**
   * Kept for the same cancellation. It is null until a sign-up succeeds and login runs.
   */
  Call<LoginResponse> mLoginRequest;

  @Override
  public int provideLayoutResourceId() {
    return R.layout.fragment_signup;
  }

  @Override
  public void setViewBehaviour() {
    // The verify-password field gets no focus listener here. Its focus is only read inside
    // onFocusChange.
    mSignupButton.setOnClickListener(this);
    mFirstNameEditText.setOnFocusChangeListener(this);
    mLastNameEditText.setOnFocusChangeListener(this);
    mEmailEditText.setOnFocusChangeListener(this);
    mPasswordEditText.setOnFocusChangeListener(this);
    // Starts with focus on the root and the keyboard hidden, so no field is active when the screen
    // appears.
    clearFormFocus();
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
      case R.id.signup_button:
        if (isFormValid()) {
          clearFormFocus();
          signUp();
        } else {
          // An invalid form has already shown its error dialog inside isFormValid, so only a debug
          // log is written here.
          SLog.d("form not valid");
        }
        break;
      case R.id.signup_root:
        mSignupRoot.requestFocus();
        break;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each time the screen starts, it posts a screen config carrying the sign-up title to the
    // app's event bus.
    App.get().bus().post(EventEntryScreenConfig.newBuilder()
                                               .withTitle(findString(R.string.sign_up))
                                               .build());
  }

  /**
   * The checks form an else-if chain, so at most one message is collected and the first failing
   * check wins. The order is: first name, last name, email, password, verify password, then the
   * two passwords matching, then the email pattern. Example: every field passes Helper's check and
   * both passwords are "pw1", but the email is "abc". Then only Patterns.EMAIL_ADDRESS fails,
   * giving email_mismatch.
   */
  public boolean isFormValid() {
    StringBuilder errorString = new StringBuilder("");
    if (!Helper.checkIfStringIsValid(mFirstNameEditText)) {
      errorString.append(findString(R.string.firstname_invalid));
    } else if (!Helper.checkIfStringIsValid(mLastNameEditText)) {
      errorString.append(findString(R.string.lastname_invalid));
    } else if (!Helper.checkIfStringIsValid(mEmailEditText)) {
      errorString.append(findString(R.string.email_invalid));
    } else if (!Helper.checkIfStringIsValid(mPasswordEditText)) {
      errorString.append(findString(R.string.password_invalid));
    } else if (!Helper.checkIfStringIsValid(mVerifyPasswordEditText)) {
      errorString.append(findString(R.string.verify_password_invalid));
    } else if (!mPasswordEditText.getText()
                                 .toString()
                                 .equals(mVerifyPasswordEditText.getText()
                                                                .toString())) {
      errorString.append(findString(R.string.password_mismatch));
    } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText()
                                                             .toString())
        .matches()) {
      errorString.append(findString(R.string.email_mismatch));
    }
    // The collected message goes through the same Helper check used on the fields. If it passes, a
    // dialog shows it and the form is rejected; otherwise the form counts as valid.
    if (Helper.checkIfStringIsValid(errorString.toString())) {
      new MaterialDialog.Builder(fragmentContext).backgroundColorRes(R.color.primary)
                                                 .contentColorRes(R.color.white)
                                                 .content(errorString.toString())
                                                 .positiveText(R.string.ok)
                                                 .cancelable(false)
                                                 .canceledOnTouchOutside(false)
                                                 .show();
      return false;
    }
    return true;
  }

  public void signUp() {
    App.get().showProgress(App.SCREEN_ENTRY);
    // The email text is sent as both username and email. Registration IP, company name, language
    // and session id are sent as null.
    mSignupRequest = ProxyService.signup(SignupRequest.newBuilder()
                                                      .withUsername(Helper.getEditTextContent(
                                                          mEmailEditText))
                                                      .withPasswd(
                                                          Helper.getEditTextContent(mPasswordEditText))
                                                      .withVerify_passwd(Helper.getEditTextContent(
                                                          mVerifyPasswordEditText))
                                                      .withEmail(Helper.getEditTextContent(
                                                          mEmailEditText))
                                                      .withFirst_name(Helper.getEditTextContent(
                                                          mFirstNameEditText))
                                                      .withLast_name(Helper.getEditTextContent(
                                                          mLastNameEditText))
                                                      .withReg_ip(null)
                                                      .withCompany_name(null)
                                                      .withLang(null)
                                                      .withSession_id(null)
                                                      .withCreated_by_id("OpenDrive")
                                                      .build());
    mSignupRequest.enqueue(new Callback<SignupResponse>() {
      @Override
      public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
        // Progress is hidden before the cancellation check, so even a cancelled call clears the
        // indicator.
        App.get().hideProgress(App.SCREEN_ENTRY);
        // Either flag is enough to stop here. It skips the toast, dialog and login once onDestroy
        // has cancelled the stored call.
        if (call.isCanceled() || (mSignupRequest != null && mSignupRequest.isCanceled())) {
          return;
        }
        if (response.isSuccessful()) {
          // Login starts only when the HTTP status is successful and the body's result flag is
          // true.
          if (response.body()
                      .isResult()) {
            Toast.makeText(fragmentContext, R.string.signup_successfull, Toast.LENGTH_SHORT)
                 .show();
            login();
          }
        } else {
          // For a non-successful status, ErrorUtils turns the error body into the message shown.
          showDialog(ErrorUtils.parseError(response.errorBody()));
        }
      }

      @Override
      public void onFailure(Call<SignupResponse> call, Throwable t) {
        App.get().hideProgress(App.SCREEN_ENTRY);
        if (call.isCanceled() || (mSignupRequest != null && mSignupRequest.isCanceled())) {
          return;
        }
        // Only this failure path also posts an entry-progress event with visibility switched off.
        App.get()
           .bus()
           .post(EventEntryProgress.newBuilder()
                                   .withVisible(false)
                                   .build());
        showDialog(ErrorUtils.parseError(t));
      }
    });

  }

  /**
   * The dialog cannot be cancelled by back or an outside touch, so the user must press OK to close
   * it.
   */
  private void showDialog(final String message) {
    new MaterialDialog.Builder(fragmentContext).backgroundColorRes(R.color.primary)
                                               .contentColorRes(R.color.white)
                                               .content(message)
                                               .positiveText(R.string.ok)
                                               .cancelable(false)
                                               .canceledOnTouchOutside(false)
                                               .show();
  }

  private void clearFormFocus() {
    mFirstNameEditText.clearFocus();
    mLastNameEditText.clearFocus();
    mEmailEditText.clearFocus();
    mPasswordEditText.clearFocus();
    // Once the fields let go of focus, the root takes it. Then the keyboard is hidden for the
    // activity.
    mSignupRoot.requestFocus();
    Helper.hideKeyboard(getActivity());
  }

  @Override
  public void onFocusChange(View view, boolean hadFocus) {
    // Acts only when none of the five fields holds focus, for example after focus leaves the email
    // field for a view outside the form. It then clears focus on the four listened fields and
    // hides the keyboard, using the view that changed.
    if (!mFirstNameEditText.hasFocus() && !mLastNameEditText.hasFocus() && !mEmailEditText.hasFocus() && !mPasswordEditText.hasFocus()
        && !mVerifyPasswordEditText.hasFocus()) {
      mFirstNameEditText.clearFocus();
      mLastNameEditText.clearFocus();
      mEmailEditText.clearFocus();
      mPasswordEditText.clearFocus();
      Helper.hideKeyboard(view, fragmentContext);
    }
  }

  @Override
  public void onDestroy() {
    // Cancelling both pending calls makes their callbacks return right after hiding progress. So
    // no toast, dialog or activity start follows once the fragment is destroyed.
    if (mLoginRequest != null) {
      mLoginRequest.cancel();
    }
    if (mSignupRequest != null) {
      mSignupRequest.cancel();
    }
    super.onDestroy();
  }

  private void login() {
    // The sign-up callback has hidden its progress; this request shows its own.
    App.get().showProgress(App.SCREEN_ENTRY);
    // Logs in with the email and password that were just registered.
    mLoginRequest = ProxyService.login(LoginRequest.newBuilder()
                                                   .withEmail(Helper.getEditTextContent(
                                                       mEmailEditText))
                                                   .withPassword(Helper.getEditTextContent(
                                                       mPasswordEditText))
                                                   .build());
    mLoginRequest.enqueue(new Callback<LoginResponse>() {
      @Override
      public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        App.get().hideProgress(App.SCREEN_ENTRY);
        if (call.isCanceled() || (mLoginRequest != null && mLoginRequest.isCanceled())) {
          return;
        }
        if (response.isSuccessful()) {
          // The login response is stored in the app's entry data before MainActivity starts. The
          // hosting activity is then finished.
          App.get()
             .entryData()
             .setLoginResponse(response.body());
          getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
          getActivity().finish();
        } else {
          showDialog(ErrorUtils.parseError(response.errorBody()));
        }
      }

      @Override
      public void onFailure(Call<LoginResponse> call, Throwable t) {
        App.get().hideProgress(App.SCREEN_ENTRY);
        if (call.isCanceled() || (mLoginRequest != null && mLoginRequest.isCanceled())) {
          return;
        }
        showDialog(ErrorUtils.parseError(t));
      }
    });
  }
}
