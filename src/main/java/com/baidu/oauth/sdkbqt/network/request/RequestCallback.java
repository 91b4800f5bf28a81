/*
 * Bridges HttpClient results back to a RequestListener and keeps every argument of the original
 * send, so a failure can replay it through the owning AuthRequest.
 */
package com.baidu.oauth.sdkbqt.network.request;

import android.os.Looper;

import com.baidu.pass.http.BaseHttpCallback;
import com.baidu.pass.http.HttpErrorException;

import java.util.HashMap;
import java.util.List;

class RequestCallback extends BaseHttpCallback {

    final RequestListener listener;

    final AuthRequest owner;


    /**
     * url through flags mirror the arguments of AuthRequest.send, in order, so the retry can pass
     * them straight back.
     */
    final String url;

    final DefaultRequest params;

    final HashMap headers;

    final List cookies;

    final String domain;

    final int flags;

    RequestCallback(AuthRequest owner, Looper looper, boolean cacheable, RequestListener listener,
            String url, DefaultRequest params, HashMap headers, List cookies, String domain, int flags) {

        super(looper, cacheable);
        this.owner = owner;
        this.listener = listener;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.cookies = cookies;
        this.domain = domain;
        this.flags = flags;
    }

    /**
     * Left empty because AuthRequest.send already calls listener.onStart before dispatch;
     * forwarding here would call it twice.
     */
    @Override
    protected void onStart() {

    }

    @Override
    protected void onFinish() {
        listener.onFinish();
    }

    @Override
    protected void onSuccess(int statusCode, String responseBody, HashMap<String, String> headers) {

        listener.onSuccess(statusCode, responseBody, headers);
    }

    @Override
    protected void onFailure(Throwable error, String content) {
        // A 304 answer is final; any other failure is retried once.
        if (error instanceof HttpErrorException
                && ((HttpErrorException) error).statusCode == 304) {
            owner.retryable = false;
        }
        // The flag lives on the owner, not on this callback. For example, a first failure with the
        // flag true clears it and resends; the second failure reaches handleError and reports -201
        // or -203.
        if (owner.retryable) {
            owner.retryable = false;
            owner.send(url, params, headers, cookies, domain, flags, listener);
            return;
        }
        owner.handleError(listener, error, content);
    }
}
