/*
 * Sends one JSON POST per call: post builds an OkHttp client with the timeout current at that
 * moment, serializes the bean with Gson and enqueues the request. A transport failure reports code
 * "-1" with the exception text. An HTTP answer reports its body: as success for a 2xx status,
 * otherwise as failure with the status code as text.
 */
package com.jaldezo.ltfbapush.net;

import com.google.gson.Gson;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.util.BeanCollection;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON POSTs to the token push server; the answer body goes to the callback, off the main thread.
 */
public class OkHttpRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpRequest INSTANCE = new OkHttpRequest();
    /**
     * Read by each post, so setDefaultTimeout affects only later posts; the value is in seconds
     * and applies to both connect and read.
     */
    private static int timeoutSeconds = 30;

    public static OkHttpRequest Instance() {
        return INSTANCE;
    }

    public static void setDefaultTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    public void post(String url, BeanCollection.AlarmSetBean bean, String tag, LTFBACallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).tag(tag)
                .post(RequestBody.create(JSON, new Gson().toJson(bean))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception message becomes the text "null".
                callback.onLTFBACallbackFailed("-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before branching, and a missing body becomes an empty
                // string.
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    callback.onLTFBACallbackSuccess(body);
                } else {
                    callback.onLTFBACallbackFailed(String.valueOf(response.code()), body);
                }
            }
        });
    }
}
