/*
 * Stand-in for the pass HTTP library's BaseHttpCallback (an outside library, which can't be had):
 * HttpClient calls these on the given looper, onStart first and onFinish last. A callback that is
 * not cacheable asks for a fresh answer.
 */
package com.baidu.pass.http;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class BaseHttpCallback {
    final Handler handler;
    final boolean cacheable;

    public BaseHttpCallback(Looper looper, boolean cacheable) {
        handler = new Handler(looper);
        this.cacheable = cacheable;
    }

    protected abstract void onStart();

    protected abstract void onFinish();

    protected abstract void onSuccess(int statusCode, String body, HashMap<String, String> headers);

    protected abstract void onFailure(Throwable error, String content);
}
