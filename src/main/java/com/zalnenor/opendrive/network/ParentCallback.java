/*
 * Adapts Retrofit's Callback into three outcomes for subclasses: a success with the body as a
 * string, a server error with the parsed RootObject, and a transport failure. onResponse splits on
 * isSuccessful. For errors it reads the error stream with convertStreamToString and parses the
 * text with Gson. onFailure passes the throwable straight through.
 */
package com.zalnenor.opendrive.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalnenor.opendrive.util.SLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ParentCallback<T> implements Callback<T> {


    public abstract void onRequestError(RootObject error, Throwable throwable);

    public abstract void onRequestSuccess(String response);

    public abstract void onRequestFail(Throwable throwable);

    @Override
    public void onResponse(Call call, final Response response) {

        // run() is called directly, so the work happens at once on the thread that delivered the
        // response; no new thread is started.
        new Runnable() {
            @Override
            public void run() {

                SLog.d("ParentCallback", response);

                if (response.isSuccessful()) {
                    String body = null;
                    try {
                        // The body object's toString() is what subclasses receive; a null body
                        // throws here and onRequestSuccess then gets null.
                        body = response.body().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SLog.d("proxico", "Callback: " + body);
                    onRequestSuccess(body);
                } else {
                    // If reading fails, errorBody stays null. Gson returns null for a null string,
                    // and a body that is not the error JSON (an error page, say) is not parsed, so
                    // onRequestError can then receive a null RootObject.
                    String errorBody = null;
                    try {
                        errorBody = convertStreamToString(response.errorBody().byteStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SLog.d("proxico", "" + new Gson().toJson(errorBody));
                    RootObject error = null;
                    try {
                        error = new Gson().fromJson(errorBody, RootObject.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // Every error response pairs the parsed body with the same placeholder
                    // Throwable carrying ERROR.
                    onRequestError(error, new Throwable("ERROR"));
                }

            }
        }.run();


    }

    /**
     * Reads line by line and appends \n after each line, so a\r\nb comes back as a\nb\n. A read
     * error keeps the text read so far, and the stream is closed in every case.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    @Override
    public void onFailure(Call call, final Throwable t) {
        // As in onResponse, the Runnable runs inline on the calling thread.
        new Runnable() {
            @Override
            public void run() {
                onRequestFail(t);
            }
        }.run();

    }
}
