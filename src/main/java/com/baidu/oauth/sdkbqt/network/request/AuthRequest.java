/*
 * Sends an HTTP request through the shared HttpClient once a context and a network are present,
 * reporting each outcome to a RequestListener. The shorter overloads fill in defaults and funnel
 * into the seven-argument send. That send hands the client a RequestCallback holding every
 * argument, so a failure can call send again through the retryable flag on this instance; a final
 * failure comes back through handleError as an error code.
 */
package com.baidu.oauth.sdkbqt.network.request;

import android.content.Context;
import android.os.Looper;

import com.baidu.oauth.sdkbqt.auth.AuthManager;
import com.baidu.oauth.sdkbqt.network.NetworkUtils;
import com.baidu.pass.http.HttpClient;
import com.baidu.pass.http.HttpRequestData;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public class AuthRequest {
    private Context context;
    /**
     * Shared with RequestCallback and cleared on the first retry or on a 304; nothing here sets it
     * back to true, so one instance retries at most once over all its sends.
     */
    boolean retryable = true;
    private HttpClient httpClient = HttpClient.getInstance();

    public AuthRequest() {
        super();
        // Read once at construction; if it is null here, every send on this instance ends with
        // -206.
        context = AuthManager.getInstance().getContext();
    }

    public void send(String url, DefaultRequest request, RequestListener listener) {

        send(url, request, null, null, listener);
    }

    public void send(String url, DefaultRequest request, List<HttpCookie> cookieList,
            String cookieName, RequestListener listener) {
        send(url, request, null, cookieList, cookieName, 0, listener);
    }

    public void send(String url, DefaultRequest request, HashMap<String, String> extraHeaders,
            List<HttpCookie> cookieList, String cookieName, int method, RequestListener listener) {
        // onStart fires before the checks, so a failed check still pairs it with onFailure and
        // onFinish.
        listener.onStart();
        if (!checkPreconditions(listener)) {
            return;
        }
        HttpRequestData httpRequestData = buildRequest(url, request, extraHeaders, cookieList, cookieName, method);
        httpClient.send(context, httpRequestData, new RequestCallback(this, Looper.getMainLooper(),
                listener.isCacheable(), listener,url,request,extraHeaders,cookieList,cookieName,method));
    }

    private boolean checkPreconditions(RequestListener listener) {

        // Checked first because the network probe needs a context. No callback exists yet at this
        // point, so onFinish is called here directly.
        if (context == null) {
            listener.onFailure(null, -206, "SDK未初始化");
            listener.onFinish();
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onFailure(null, -203, "网络异常");
            listener.onFinish();
            return false;
        }

        return true;
    }

    private HttpRequestData buildRequest(String url, DefaultRequest request,
            HashMap<String, String> extraHeaders, List<HttpCookie> cookieList, String cookieName, int method) {
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.url = url;
        httpRequestData.request = request;
        httpRequestData.headers = extraHeaders;
        httpRequestData.cookies = cookieList;
        // The cookie name travels in the domain field and the method in flags; the shorter
        // overloads pass 0 for the method.
        httpRequestData.domain = cookieName;
        httpRequestData.flags = method;
        return httpRequestData;
    }

    // Peer verification failures are reported as -203, every other failure as -201.
    void handleError(RequestListener listener, Throwable error, String content) {
        // Matching is by simple class name, so a subclass of SSLPeerUnverifiedException, or a null
        // error, gives -201.
        listener.onFailure(error,
                error != null && SSLPeerUnverifiedException.class.getSimpleName()
                        .equals(error
                                .getClass().getSimpleName()) ? -203 : -201, content);
    }
}
