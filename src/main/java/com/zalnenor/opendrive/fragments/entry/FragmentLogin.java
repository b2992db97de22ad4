/*
 * First sign-in screen: email and password entry, a forgot-password dialog, and the branch into
 * two-factor authentication. An optional email passed to newInstance is read in extractArguments
 * and filled into the field once views are bound. The login button validates both fields, then
 * login sends them; a successful response either opens FragmentAuthorize when the account has
 * two-factor enabled, or stores the response and starts MainActivity. The forgot-password link
 * opens a dialog whose positive button starts a reset request. Both network calls are kept in
 * fields so onDestroy can cancel them and their callbacks can drop late results.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.events.EventReplaceEntryFragment;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordRequest;
import com.zalnenor.opendrive.network.pojo.session.ForgotPasswordResponse;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.SLog;
import com.zalnenor.opendrive.views.ResetPasswordDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLogin extends ParentFragment implements View.OnClickListener, View.OnFocusChangeListener {

    public static final String ARGS_EMAIL = "ARGS_EMAIL";
    @BindView(R.id.login_root)
    RelativeLayout mLoginRoot;

    @BindView(R.id.login_email)
    EditText mEmailEditText;

    @BindView(R.id.login_password)
    EditText mPasswordEditText;

    @BindView(R.id.login_button)
    TextView mLoginButton;

    @BindView(R.id.login_imageview)
    ImageView mLoginImageView;

    /**
     * Request handles kept so onDestroy can cancel them and the callbacks can check for
     * cancellation.
     */
    Call<LoginResponse> mLoginRequest;
    Call<ForgotPasswordResponse> mForgotPasswordRequest;
    /**
     * Rebuilt on each forgot-password click; only the latest dialog is referenced.
     */
    private ResetPasswordDialog mResetPasswordDialog;
    // Arguments are read in onCreate, before the views are bound
    private String mEmail;

    public static FragmentLogin newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(ARGS_EMAIL, email);
        FragmentLogin fragment = new FragmentLogin();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted after the base class's own screen-config post, with the login title from
        // resources.
        App.get().bus().post(EventEntryScreenConfig.newBuilder().withTitle(findString(R.string.login))
                .build());
    }

    @Override
    public void extractArguments() {
        super.extractArguments();
        mEmail = getArguments().getString(ARGS_EMAIL);
    }

    @Override
    public void setViewBehaviour() {
        // The email is filled in only when the argument passes the string check, so a missing
        // email leaves the field as the layout defines it.
        if (Helper.checkIfStringIsValid(mEmail)) {
            mEmailEditText.setText(mEmail);
        }
        mLoginButton.setOnClickListener(this);
        mEmailEditText.setOnFocusChangeListener(this);
        mPasswordEditText.setOnFocusChangeListener(this);
        // Focus moves to the root layout so neither field starts focused.
        clearFormFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_root:
                mLoginRoot.requestFocus();
                break;
            case R.id.login_button:
                if (isFormValid()) {
                    clearFormFocus();
                    login();
                } else {
                    SLog.d("form not valid");
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The listener is set on both fields; the keyboard is hidden only when neither holds
        // focus, so a focus change that leaves one of them focused keeps it open.
        if (!mEmailEditText.hasFocus() && !mPasswordEditText.hasFocus()) {
            mEmailEditText.clearFocus();
            mPasswordEditText.clearFocus();
            Helper.hideKeyboard(view, fragmentContext);
        }
    }

    private void clearFormFocus() {
        mEmailEditText.clearFocus();
        mPasswordEditText.clearFocus();
        mLoginRoot.requestFocus();
    }

    public boolean isFormValid() {
        StringBuilder errorMessages = new StringBuilder("");
        // Exactly one message is chosen: both fields failing gives the combined
        // email_password_invalid text, while a valid email with a failing password gives
        // password_invalid.
        if (!Helper.checkIfStringIsValid(mEmailEditText) && !Helper.checkIfStringIsValid(mPasswordEditText)) {
            errorMessages.append(findString(R.string.email_password_invalid));
        } else if (!Helper.checkIfStringIsValid(mEmailEditText)) {
            errorMessages.append(findString(R.string.email_invalid));
        } else if (!Helper.checkIfStringIsValid(mPasswordEditText)) {
            errorMessages.append(findString(R.string.password_invalid));
        }
        // A non-empty message means the form is invalid; the dialog stays until OK is pressed, and
        // login is not called.
        if (Helper.checkIfStringIsValid(errorMessages.toString())) {
            new MaterialDialog.Builder(fragmentContext)
                    .backgroundColorRes(R.color.primary)
                    .contentColorRes(R.color.white)
                    .content(errorMessages.toString())
                    .positiveText(R.string.ok)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    public void login() {
        App.get().showProgress(App.SCREEN_ENTRY);
        // Field contents are read at send time, after validation has passed.
        mLoginRequest = ProxyService.login(LoginRequest.newBuilder().withEmail(Helper.getEditTextContent(mEmailEditText)).withPassword(Helper.getEditTextContent(mPasswordEditText)).build());
        mLoginRequest.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                App.get().hideProgress(App.SCREEN_ENTRY);
                // Drops the results of calls cancelled by onDestroy so nothing touches the
                // destroyed fragment.
                if (call.isCanceled() || (mLoginRequest != null && mLoginRequest.isCanceled())) {
                    return;
                }
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // The server reports two-factor status as a string, and only the exact value
                    // "1" leads to the code screen; any other value, including null, signs in
                    // directly.
                    if ("1".equals(response.body().getActive2fa())) {
                        // The whole response goes to FragmentAuthorize, which needs its session ID
                        // to send the code and saves the response once the code is accepted.
                        openAuthScreen(response.body());
                    } else {
                        App.get().entryData().setLoginResponse(response.body());
                        // Finishing the host activity after starting MainActivity closes the entry
                        // flow.
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                    }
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
                // Failures with no HTTP response, such as network errors, are shown in the same
                // dialog unless the call was cancelled.
                showDialog(ErrorUtils.parseError(t));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling here makes pending callbacks return early through their isCanceled checks.
        if (mLoginRequest != null) {
            mLoginRequest.cancel();
        }
        if (mForgotPasswordRequest != null) {
            mForgotPasswordRequest.cancel();
        }
        super.onDestroy();
    }

    private void showDialog(String message) {
        new MaterialDialog.Builder(fragmentContext)
                .backgroundColorRes(R.color.primary)
                .contentColorRes(R.color.white)
                .content(message)
                .positiveText(R.string.ok)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    @OnClick(R.id.login_forgot_passwor_text)
    public void onForgotPasswordClick() {
        // A new dialog is built on each click, and its positive button passes the entered email to
        // executeForgotPasswordRequest.
        mResetPasswordDialog = ResetPasswordDialog.newBuilder()
                .withContext(fragmentContext)
                .withListener(new ResetPasswordDialog.Listener() {
                    @Override
                    public void onPositiveClick(String email) {
                        executeForgotPasswordRequest(email);
                    }

                })
                .build();
        mResetPasswordDialog.showDialog();
    }

    void executeForgotPasswordRequest(String email) {
        App.get().showProgress(App.SCREEN_ENTRY);
        // The email is sent as the request's username field.
        mForgotPasswordRequest = ProxyService.forgotPassword(ForgotPasswordRequest.newBuilder().withUsername(email).build());
        mForgotPasswordRequest.enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                App.get().hideProgress(App.SCREEN_ENTRY);
                if (call.isCanceled() || (mForgotPasswordRequest != null && mForgotPasswordRequest.isCanceled())) {
                    return;
                }
                if (response.isSuccessful()) {
                    // On success only a toast appears, saying a new password will arrive by email;
                    // the login form is left unchanged.
                    Toast.makeText(fragmentContext, getString(R.string.receive_email_new_password), Toast.LENGTH_LONG).show();
                } else {
                    showDialog(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                App.get().hideProgress(App.SCREEN_ENTRY);
                if (call.isCanceled() || (mForgotPasswordRequest != null && mForgotPasswordRequest.isCanceled())) {
                    return;
                }
                showDialog(ErrorUtils.parseError(t));
            }
        });
    }

    private void openAuthScreen(LoginResponse loginResponse) {
        // Added to the back stack so Back from the code screen returns to this login form.
        App.get().goToScreen(
                EventReplaceEntryFragment.newBuilder()
                        .withFragment(FragmentAuthorize.newInstance(loginResponse))
                        .withAddToBackStack(true)
                        .build()
        );
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_login;
    }

    @Override
    public void setScreenName() {

    }

    @Override
    public String provideToolbarTitle() {
        // The visible title is posted in onStart through EventEntryScreenConfig instead.
        return null;
    }
}
