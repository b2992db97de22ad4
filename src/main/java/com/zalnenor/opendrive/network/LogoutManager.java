/*
 * Clears local caches and, unless only a cache clear was asked for, ends the server session. A
 * Builder gathers the context and two optional callbacks. start() runs an AsyncTask that shows
 * progress on the settings screen and deletes the app cache directory and Glide's disk cache in
 * the background. It then clears Glide's memory cache on the main thread and either reports
 * onCacheCleared or calls sendLogoutRequest. That request clears the stored entry data whether the
 * server answers or the call fails.
 */
package com.zalnenor.opendrive.network;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.files.FileProvider;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutManager {

    public interface LogoutCallback {
        public void onLogout();
    }

    public interface ClearCacheCallback {
        public void onCacheCleared();
    }

    private Context context;
    private LogoutCallback logoutCallback;
    private ClearCacheCallback clearCacheCallback;

    private LogoutManager(Builder builder) {
        this.context = builder.context;
        this.logoutCallback = builder.logoutCallback;
        this.clearCacheCallback = builder.clearCacheCallback;
    }

    /**
     * The context comes only from the Builder and must be set, since the background step uses it
     * for both cache deletions.
     */
    public void start() {
        deleteAllOfflineFiles();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies all three fields so a changed variant can be built from an existing manager.
     */
    public static Builder newBuilder(LogoutManager logoutManager) {
        Builder builder = new Builder();
        builder.context = logoutManager.context;
        builder.logoutCallback = logoutManager.logoutCallback;
        builder.clearCacheCallback = logoutManager.clearCacheCallback;
        return builder;
    }

    private void deleteAllOfflineFiles() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                App.get().showProgress(App.SCREEN_SETTINGS);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                FileProvider.with(LogoutManager.this.context).deleteCacheDir();
                // Glide's disk cache must be cleared off the main thread, which is why this sits
                // in doInBackground.
                Glide.get(LogoutManager.this.context).clearDiskCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Glide's memory cache, by contrast, must be cleared on the main thread.
                Glide.get(LogoutManager.this.context).clearMemory();
                // Only a manager with a clear-cache callback and no logout callback stops here;
                // with both set, logout wins and onCacheCleared is never called.
                if (clearCacheCallback != null && logoutCallback == null) {
                    clearCacheCallback.onCacheCleared();
                } else {
                    sendLogoutRequest();
                }
            }
        }.execute();
    }

    private void sendLogoutRequest() {
        ProxyService.logout(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A cancelled call leaves the stored data in place and notifies no one.
                if (call.isCanceled())
                    return;
                App.get().entryData().clearData();
                // A manager built with neither callback logs out without telling anyone.
                if (logoutCallback != null)
                    logoutCallback.onLogout();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request still clears local data, so the user is logged out on the
                // device even when the server cannot be reached.
                if (call.isCanceled())
                    return;
                App.get().entryData().clearData();
                // A manager built with neither callback logs out without telling anyone.
                if (logoutCallback != null)
                    logoutCallback.onLogout();
            }
        });
    }


    /**
     * Each with- method overwrites its field and returns the builder for chaining; fields never
     * set stay null.
     */
    public static final class Builder {
        private Context context;
        private LogoutCallback logoutCallback;
        private ClearCacheCallback clearCacheCallback;

        private Builder() {
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withLogoutCallback(LogoutCallback logoutCallback) {
            this.logoutCallback = logoutCallback;
            return this;
        }

        public Builder withClearCacheCallback(ClearCacheCallback clearCacheCallback) {
            this.clearCacheCallback = clearCacheCallback;
            return this;
        }

        public LogoutManager build() {
            return new LogoutManager(this);
        }
    }
}
