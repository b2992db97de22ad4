/*
 * Second step of sign-in for accounts with two-factor authentication: the user enters a code,
 * which is sent together with the session ID from the earlier login response. FragmentLogin opens
 * this screen through newInstance, which stores that LoginResponse in the arguments, and
 * extractArguments restores it during onCreate, before any request can run. The auth button
 * validates the code field, then authorize sends the request and, on success, saves the login
 * response and moves to MainActivity. The SMS link asks the server to text a code instead. Both
 * calls are kept in fields so onDestroy can cancel them and their callbacks can drop late results.
 */
package com.zalnenor.opendrive.fragments.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventEntryScreenConfig;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.session.AuthyLoginRequest;
import com.zalnenor.opendrive.network.pojo.session.AuthySmsResponse;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.SLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAuthorize extends ParentFragment implements View.OnClickListener, View.OnFocusChangeListener {

    public static final String ARGS_LOGIN_RESPONSE = "ARGS_LOGIN_RESPONSE";
    @BindView(R.id.auth_root)
    RelativeLayout mAuthRoot;

    @BindView(R.id.auth_code)
    EditText mCodeEditText;

    @BindView(R.id.auth_button)
    TextView mAuthButton;

    /**
     * Kept so onDestroy can cancel it and the callbacks can check whether it was cancelled.
     */
    private Call<Void> mAuthorizeRequest;

    private LoginResponse mLoginResponse;
    private Call<AuthySmsResponse> mSmsRequest;

    public static FragmentAuthorize newInstance(LoginResponse loginResponse) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGS_LOGIN_RESPONSE, loginResponse);
        FragmentAuthorize myFragment = new FragmentAuthorize();
        myFragment.setArguments(arguments);
        return myFragment;
    }

    @Override
    public void extractArguments() {
        super.extractArguments();
        // authorize and onSendSmsClick dereference mLoginResponse, so the fragment must be
        // created through newInstance.
        mLoginResponse = getArguments().getParcelable(ARGS_LOGIN_RESPONSE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the base onStart has posted its null-title config, so this entry-screen title
        // is posted second; the keyboard opens after setViewBehaviour has already moved focus to
        // the root during onViewCreated.
        App.get().bus().post(EventEntryScreenConfig.newBuilder().withTitle(findString(R.string.authorize))
                .build());
        Helper.showKeyboard(mCodeEditText);
    }

    @Override
    public void setViewBehaviour() {
        mAuthButton.setOnClickListener(this);
        mCodeEditText.setOnFocusChangeListener(this);
        // Moves focus to the root layout so the code field does not start focused.
        clearFormFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_root:
                mAuthRoot.requestFocus();
                break;
            case R.id.auth_button:
                // When validation fails, isFormValid has already shown the error dialog, so this
                // branch only logs.
                if (isFormValid()) {
                    clearFormFocus();
                    authorize();
                } else {
                    SLog.d("form not valid");
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hides the keyboard whenever the code field no longer holds focus, for example after
        // clearFormFocus moves focus to the root.
        if (!mCodeEditText.hasFocus()) {
            mCodeEditText.clearFocus();
            Helper.hideKeyboard(view, fragmentContext);
        }
    }

    private void clearFormFocus() {
        mCodeEditText.clearFocus();
        mAuthRoot.requestFocus();
    }

    private boolean isFormValid() {
        StringBuilder errorMessages = new StringBuilder("");
        // If the field fails the check, the code_invalid text makes errorMessages non-empty, and
        // that non-empty message is what marks the form invalid below.
        if (!Helper.checkIfStringIsValid(mCodeEditText)) {
            errorMessages.append(findString(R.string.code_invalid));
        }
        if (Helper.checkIfStringIsValid(errorMessages.toString())) {
            // The dialog cannot be cancelled by Back or an outside touch, so it stays until OK is
            // pressed.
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
    private void authorize() {
        // Each showProgress is paired with a hideProgress. Every callback path hides it before any
        // early return.
        App.get().showProgress(App.SCREEN_ENTRY);
        mAuthorizeRequest = ProxyService.authyLogin(AuthyLoginRequest.newBuilder()
                .withAuthCode(Helper.getEditTextContent(mCodeEditText))
                .withSessionId(mLoginResponse.getSessionID())
                .build());
        // Retrofit on Android delivers onResponse and onFailure on the main thread, so the
        // callbacks can touch views and dialogs directly.
        mAuthorizeRequest.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                App.get().hideProgress(App.SCREEN_ENTRY);
                // A cancel from onDestroy is detected through either the callback's call or the
                // stored field, and the result is dropped so no dialog or activity start targets a
                // destroyed fragment.
                if (call.isCanceled() || (mAuthorizeRequest != null && mAuthorizeRequest.isCanceled())) {
                    return;
                }
                if (call.isCanceled()) {
                    return;
                }
                if(response.isSuccessful()) {
                    // The authorize call returns no body, so the session that gets saved is the
                    // one from the original login, now accepted together with the code.
                    App.get().entryData().setLoginResponse(mLoginResponse);
                    // Finishing the host activity after starting MainActivity closes the entry
                    // flow, so Back from MainActivity does not return here.
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                } else {
                    // ErrorUtils turns the server's error body into text, which is shown in the
                    // same dialog style as validation errors.
                    showDialog(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                App.get().hideProgress(App.SCREEN_ENTRY);
                if (call.isCanceled() || (mAuthorizeRequest != null && mAuthorizeRequest.isCanceled())) {
                    return;
                }
                // Transport failures with no HTTP response end up here and are reported in a
                // dialog unless the call was cancelled.
                showDialog(ErrorUtils.parseError(t));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy makes any pending callback see isCanceled and return
        // early.
        if (mAuthorizeRequest != null) {
            mAuthorizeRequest.cancel();
        }
        if (mSmsRequest != null) {
            mSmsRequest.cancel();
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

    /**
     * Reached through the view binding's debouncing click listener, not through onClick.
     */
    @OnClick(R.id.auth_sms_text)
    public void onSendSmsClick() {
        App.get().showProgress(App.SCREEN_ENTRY);
        mSmsRequest = ProxyService.authyTokenViaSms(mLoginResponse.getSessionID());
        mSmsRequest.enqueue(new Callback<AuthySmsResponse>() {
            @Override
            public void onResponse(Call<AuthySmsResponse> call, Response<AuthySmsResponse> response) {
                App.get().hideProgress(App.SCREEN_ENTRY);
                if (call.isCanceled() || (mSmsRequest != null && mSmsRequest.isCanceled())) {
                    return;
                }
                if (call.isCanceled()) {
                    return;
                }
                // Requires both HTTP success and a true success flag in the body; the toast
                // inserts the returned cellphone into token_sent_sms.
                if (response.isSuccessful() && response.body().getSuccess()) {
                    Toast.makeText(fragmentContext, getString(R.string.token_sent_sms, response.body().getCellphone()), Toast.LENGTH_SHORT).show();
                } else {
                    showDialog(ErrorUtils.parseError(response.errorBody()));
                }
                // The keyboard reopens after any server response so the user can type the texted
                // code; the failure path skips this.
                Helper.showKeyboard(mCodeEditText);
            }

            @Override
            public void onFailure(Call<AuthySmsResponse> call, Throwable t) {
                App.get().hideProgress(App.SCREEN_ENTRY);
                if (call.isCanceled() || (mSmsRequest != null && mSmsRequest.isCanceled())) {
                    return;
                }
                showDialog(ErrorUtils.parseError(t));
            }
        });
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_authorize;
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
