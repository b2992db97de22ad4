/*
 * Builds a reset-password prompt in two steps. The Builder collects a context and a listener, and
 * each call to showDialog creates and shows a new MaterialDialog with one email field.
 */
package com.zalnenor.opendrive.views;

import android.content.Context;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.R;

/**
 * Asks for the account's email; Send hands it to the listener.
 */
public class ResetPasswordDialog {

    public interface Listener {
        void onPositiveClick(String email);
    }

    private Context context;
    private Listener listener;

    private ResetPasswordDialog(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Both builder values must have been set. The context is used at once to build the dialog, and
     * the listener only when Send is pressed.
     */
    public void showDialog() {
        new MaterialDialog.Builder(context)
                .title(R.string.reset_password)
                .content(R.string.reset_password_content)
                .contentColorRes(R.color.textPrimary)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input(context.getString(R.string.email), "", false,
                        (dialog, input) -> listener.onPositiveClick(input.toString().trim()))
                .positiveText(R.string.send)
                .negativeText(R.string.cancel)
                .show();
    }

    public static final class Builder {
        private Context context;
        private Listener listener;

        private Builder() {
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public ResetPasswordDialog build() {
            return new ResetPasswordDialog(this);
        }
    }
}
