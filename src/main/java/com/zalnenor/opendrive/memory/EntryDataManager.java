/*
 * Persists the login response as a single string in a private SharedPreferences file, and treats
 * the presence of that key as the logged-in state. getLoginResponse parses the stored string back
 * with Gson and returns an empty LoginResponse when nothing is stored. Both clear methods remove
 * the same key: clearLoginResponse writes asynchronously, clearData synchronously.
 */
package com.zalnenor.opendrive.memory;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalnenor.opendrive.network.pojo.session.LoginResponse;
import com.zalnenor.opendrive.util.SLog;

public class EntryDataManager {

    private static final String PREF_NAME = "opendrive_preferences_entry";
    private static final String KEY_LOGIN_RESPONSE = "login_response";

    private SharedPreferences mSharedPreferences;
    /**
     * Replaced with a fresh editor by obtainEditor before every write.
     */
    private SharedPreferences.Editor mEditor;
    private String mLoggedInUserToken;

    public EntryDataManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLoginResponse(LoginResponse loginResponse){
        obtainEditor();
        // Stores the response's toString output, which getLoginResponse later parses as JSON.
        mEditor.putString(KEY_LOGIN_RESPONSE, loginResponse.toString());
        // apply updates the in-memory values at once and writes to disk in the background.
        mEditor.apply();
    }

    public LoginResponse getLoginResponse() {
        if (mSharedPreferences.contains(KEY_LOGIN_RESPONSE)) {
            return new Gson().fromJson(mSharedPreferences.getString(KEY_LOGIN_RESPONSE, null), LoginResponse.class);
        }
        // With no stored key, callers get an empty object rather than null.
        return new LoginResponse();
    }

    /**
     * Only the key's presence counts; the stored content is not checked.
     */
    public boolean isLoggedIn() {
        if(mSharedPreferences.contains(KEY_LOGIN_RESPONSE)) {
            return true;
        } else {
            return false;
        }
    }

    public void clearLoginResponse(){
        // Only the login state is logged; the stored response holds the session id
        SLog.d("clearLoginResponsess", String.valueOf(isLoggedIn()));
        obtainEditor();
        mEditor.remove(KEY_LOGIN_RESPONSE);
        mEditor.apply();
        // Because apply updates memory immediately, this second log already reports false.
        SLog.d("clearLoginResponsess", String.valueOf(isLoggedIn()));
    }

    public void clearData(){
        obtainEditor();
        mEditor.remove(KEY_LOGIN_RESPONSE);
        // commit writes synchronously, so the removal is on disk before this method returns.
        mEditor.commit();
    }

    private void obtainEditor() {
        mEditor = mSharedPreferences.edit();
    }
}
