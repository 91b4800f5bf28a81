/*
 * Holds one shared OkHttpClient and exposes the server endpoints through a ConfmeInterface whose
 * post joins the configured base address with each path. Callers look that interface up by name
 * and build request bodies with dataBody.
 */
package com.lannevel.adx.sdk.base;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The HTTP interfaces of the ad exchange server, by name ("confme"). */
public final class HttpHelper {

    /** Setting that holds the ad exchange server's address. */
    public static final String URL_SETTING = "adx.server.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:8680";
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final HttpHelper INSTANCE = new HttpHelper();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * The base address is read on every call, so a changed setting applies to the next request
     * without a new client.
     */
    private final ConfmeInterface confme = (path, body) -> client.newCall(new Request.Builder()
            .url(System.getProperty(URL_SETTING, DEFAULT_URL) + path).post(body).build());

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    public Object getHttpInterface(String name) {
        // Any name other than the exact string confme gives null.
        return "confme".equals(name) ? confme : null;
    }

    /** The request body {"data": encrypt(json)}. */
    public static RequestBody dataBody(JSONObject json) throws JSONException {
        return RequestBody.create(new JSONObject().put("data", AesParser.encrypt(json.toString())).toString(), JSON);
    }
}
