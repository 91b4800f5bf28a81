/*
 * Stand-in for the pass HTTP library's HttpClient (an outside library, which can't be had): hands
 * the request to OkHttp and reports the answer to the callback on its looper; a status other than
 * 2xx is a failure with an HttpErrorException.
 */
package com.baidu.pass.http;

import android.content.Context;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    private static final HttpClient instance = new HttpClient();
    private final OkHttpClient client = new OkHttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public void send(Context context, HttpRequestData data, final BaseHttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(data.url);
        if (data.headers != null) {
            for (Map.Entry<String, String> header : data.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (data.cookies != null && !data.cookies.isEmpty()) {
            StringBuilder cookies = new StringBuilder();
            for (HttpCookie cookie : data.cookies) {
                cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
            }
            builder.header("Cookie", cookies.toString());
        }
        if (data.flags == 1) {
            builder.post(RequestBody.create(new byte[0]));
        }
        if (!callback.cacheable) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        callback.handler.post(callback::onStart);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.handler.post(() -> {
                    callback.onFailure(e, e.getMessage());
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int status = response.code();
                String body = response.body().string();
                HashMap<String, String> headers = new HashMap<>();
                Headers received = response.headers();
                for (int i = 0; i < received.size(); i++) {
                    headers.put(received.name(i), received.value(i));
                }
                callback.handler.post(() -> {
                    if (status / 100 == 2) {
                        callback.onSuccess(status, body, headers);
                    } else {
                        callback.onFailure(new HttpErrorException(status), body);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
