/*
 * Static helpers used across the app: checks for strings, lists and emails; showing and hiding the
 * keyboard; formatting sizes, dates and camera file names; ready-made MaterialDialog builders;
 * parsing the API URL from NetworkCore; and dumping a Cursor for debugging. Helper has no fields,
 * so the methods share no state. Only the unauthorized dialog reaches the App singleton, when its
 * button is pressed.
 */
package com.zalnenor.opendrive.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.format.Formatter;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.network.NetworkCore;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class Helper {

    /**
     * Valid means non-null, not blank after trimming, and not exactly the text "null". For
     * example, "  " and "null" are invalid, while " null" is valid because that last comparison
     * uses the untrimmed string.
     */
    public static boolean checkIfStringIsValid(String s) {
        if (s != null && !s.trim().isEmpty() && !"null".equals(s) && !s.equals(null) )
            return true;
        return false;
    }
    /**
     * Applies the same rules to the EditText's current text.
     */
    public static boolean checkIfStringIsValid(EditText editText) {
        String s = editText.getText().toString();
        if (s != null && !s.trim().isEmpty() && !"null".equals(s) && !s.equals(null) )
            return true;
        return false;
    }

    public static boolean checkIfListIsValid(List list) {
        if (list != null && !list.isEmpty())
            return true;
        return false;
    }

    /**
     * The email pattern runs only after the string check passes, so null or blank input returns
     * false without reaching the matcher.
     */
    public static boolean checkIfEmailIsValid(String email) {
        if (checkIfStringIsValid(email)) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        return false;
    }

    /**
     * Rounds up: 1.3 dp at density 1.5 gives 1.95, which becomes 2 px, so a positive dp at
     * positive density never becomes 0 px.
     */
    public static int dpToPixel(float dp, float density) {
        return (int)Math.ceil(dp * density);
    }

    /**
     * Does nothing when the context is null, but the field itself must not be null.
     */
    public static void hideKeyboard(View field, Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }
    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Uses the window token of the activity's decor view, so the activity's own window is
     * targeted.
     */
    public static void hideKeyboard(Activity activity) {
        View v = activity.getWindow().getDecorView();
        if (v != null) {
            hideKeyboard(activity, v);
        }
    }

    public static String getEditTextContent(EditText et) {
        return et.getText().toString().trim();
    }

    /**
     * The short form uses fewer digits than the detailed variant below.
     */
    public static String getHumanReadableFileSize(Context c, long size) {
        return Formatter.formatShortFileSize(c, size);
    }

    public static String getHumanReadableFileSizeDetailed(Context c, long size) {
        return Formatter.formatFileSize(c, size);
    }

    public static String getHumanReadableDate(Context context, long dateTimestamp) {
        final DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        final Calendar calendar = Calendar.getInstance();
        // The timestamp is in seconds and is multiplied by 1000 into milliseconds for Calendar,
        // then formatted in the user's medium date format.
        calendar.setTimeInMillis(dateTimestamp * 1000);
        return dateFormat.format(calendar.getTime());
    }

    public static String getDateTimeForCameraImageFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar mCalendar = Calendar.getInstance();
        String strDate = sdf.format(mCalendar.getTimeInMillis());
        // The name is "CAM-", the local date as yyyyMMdd, "-", and the first five characters of a
        // random UUID, which are hex digits, so captures on the same day differ unless those
        // prefixes collide.
        return "CAM-"+strDate+"-" + UUID.randomUUID().toString().substring(0,5);
    }

    public static String surroundWithDoubleQuotes(String value){
        return "\""+value+"\"";
    }

    public static String surroundWithBoldTags(String value){
        return "<b>"+value+"</b>";
    }

    public static String printBackstackEntry(FragmentManager.BackStackEntry backStackEntry){
        return "" +
                "backStackEntry.getClass() "+backStackEntry.getClass().getSimpleName()+"\n" +
                "backStackEntry.getName() "+backStackEntry.getName()+"\n" +
                "backStackEntry.getBreadCrumbShortTitle() "+backStackEntry.getBreadCrumbShortTitle()+"\n" +
                "backStackEntry.getBreadCrumbTitle() "+backStackEntry.getBreadCrumbTitle()+"\n" +
                "backStackEntry.getId() "+backStackEntry.getId()+"\n" +
                "--------------------------"  + "\n";
    }

    /**
     * Turning off cancelable and canceledOnTouchOutside means Back and outside taps do not dismiss
     * the dialog, so it closes only through its buttons; the builders below use the same settings.
     */
    public static MaterialDialog.Builder getThemedDialogBuilder(Context context){
        return new MaterialDialog.Builder(context)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false);
    }

    public static MaterialDialog.Builder getLogoutDialogBuilder(Context context){
        return new MaterialDialog.Builder(context)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content("Are you sure you want to log out?")
                .positiveText("Logout")
                .negativeText("Cancel");
    }

    public static MaterialDialog.Builder getDeleteOfflineFilesDialog(Context context){
        return new MaterialDialog.Builder(context)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(R.string.all_offline_files)
                .positiveText(com.zalnenor.opendrive.R.string.delete)
                .negativeText(com.zalnenor.opendrive.R.string.cancel);
    }

    /**
     * Parses the API URL setting; null is returned only if it fails to parse.
     */
    public static String getApiUrlAuthority(){
        URL url = null;
        try {
            url = new URL(NetworkCore.getApiUrl());
            return url.getAuthority();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the URL the same way as getApiUrlAuthority but returns the scheme, such as "https",
     * while the authority for a URL with a port is "host:port"; this method also returns null when
     * the URL is malformed.
     */
    public static String getApiProtocol(){
        URL url = null;
        try {
            url = new URL(NetworkCore.getApiUrl());
            return url.getProtocol();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The dialog is built but not shown, so the caller shows it; pressing login clears app data
     * and restarts the app.
     */
    public static MaterialDialog getUnathorizedStatusDialog(Context context){
        return new MaterialDialog.Builder(context)
                .title(R.string.unauthorized_access)
                .content(R.string.session_expired_login_continue)
                .positiveText(R.string.login)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        App.get().clearDataAndRestartApplication();
                    }
                })
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();
    }

    public static String dumpCursor(Cursor cursor) {
        StringBuilder builder = new StringBuilder("");
        // The caller's cursor position is saved so it can be restored after the walk.
        int currentPosition = cursor != null ? cursor.getPosition() : -1;
        // moveToFirst fails on an empty cursor, so an empty or null cursor yields an empty string.
        if (cursor != null && cursor.moveToFirst()) {
            // Moving to -1 puts the cursor before the first row, so the moveToNext loop also
            // visits row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                builder.append(dumpCurrentRow(cursor));
            }
            cursor.moveToPosition(currentPosition);
        }
        return builder.toString();
    }

    private static String dumpCurrentRow(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        StringBuilder builder = new StringBuilder("");
        builder.append(cursor.getPosition() + " {");
        builder.append("\n");
        for (int i = 0; i < columnNames.length; i++) {
            String value;
            try {
                // A column that getString cannot convert is printed as "<unprintable>" instead of
                // stopping the dump.
                value = cursor.getString(i);
            } catch (SQLiteException e) {
                value = "<unprintable>";
            }
            builder.append("   " + columnNames[i] + "=" + value);
            builder.append("\n");
        }
        builder.append("}");
        builder.append("\n");
        return builder.toString();
    }

    public static void showKeyboard(final EditText editText) {
        // A field that already has focus is left alone; only an unfocused field gets focus and a
        // keyboard toggle.
        if (editText.hasFocus())
            return;
        editText.requestFocus();
        final InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

}
