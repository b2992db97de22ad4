package com.zalnenor.opendrive.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalnenor.opendrive.util.App;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit adapters for ApiInterface. The base URL is one setting, the system property
 * {@link #API_URL_PROPERTY}, which defaults to the API's own URL; Helper reads the same setting.
 * Callbacks run on the main thread, and a logged-in call answered 401 shows the session-expired
 * dialog.
 */
public class NetworkCore {

    public static final String API_URL_PROPERTY = "api.url";
    public static final String DEFAULT_API_URL = "https://api.service.example/";

    private static String sBaseUrl;
    private static ApiInterface sAdapter;
    private static ApiInterface sDownloadAdapter;

    public static String getApiUrl() {
        return System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL);
    }

    static synchronized ApiInterface getAdapter() {
        checkBaseUrl();
        if (sAdapter == null) {
            sAdapter = build(new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS));
        }
        return sAdapter;
    }

    /**
     * For @Streaming downloads: the body is read by the caller, so reads may wait longer.
     */
    static synchronized ApiInterface getDownloadAdapter() {
        checkBaseUrl();
        if (sDownloadAdapter == null) {
            sDownloadAdapter = build(new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.MINUTES));
        }
        return sDownloadAdapter;
    }

    private static void checkBaseUrl() {
        if (!getApiUrl().equals(sBaseUrl)) {
            sBaseUrl = getApiUrl();
            sAdapter = null;
            sDownloadAdapter = null;
        }
    }

    private static ApiInterface build(OkHttpClient.Builder client) {
        Executor mainThread = command -> new Handler(Looper.getMainLooper()).post(command);
        return new Retrofit.Builder()
                .baseUrl(sBaseUrl)
                .client(client.addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    if (response.code() == 401 && App.get().entryData().isLoggedIn()
                            && !chain.request().url().encodedPath().endsWith("logout.json")) {
                        mainThread.execute(() -> App.get().showUnauthorizedDialog());
                    }
                    return response;
                }).build())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .callbackExecutor(mainThread)
                .build()
                .create(ApiInterface.class);
    }
}
