package com.lannevel.adx.sdk.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Result of a server call: the response text, or the HTTP code (-1 when the server was not reached) and message. */
public abstract class HttpCallback implements Callback {

    public abstract void OnSucceed(String response);

    public abstract void OnFailed(int code, String message);

    @Override
    public void onFailure(Call call, IOException e) {
        // getMessage may be null. String.valueOf turns that into "null", so OnFailed never gets a
        // null message.
        OnFailed(-1, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String text;
        // The body is read and closed before the success check, so it is released on both paths.
        try (ResponseBody body = response.body()) {
            text = body.string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        if (response.isSuccessful()) {
            OnSucceed(text);
        } else {
            OnFailed(response.code(), response.message());
        }
    }
}
