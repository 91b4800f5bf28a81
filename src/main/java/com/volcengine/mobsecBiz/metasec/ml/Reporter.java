/*
 * Builds a JSON report of an app's event with its app id and the current device and install ids,
 * then posts it on one shared background thread. The server address is the system property
 * metasec.report.url, read at each report, with a loopback default. The id setters may be called
 * at any time; a report takes the values set when it is built. Build and send failures are logged
 * as warnings and dropped.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends an app's events, with the device and install ids, to the SDK's report server, off the caller's thread. */
public final class Reporter {

    /** Setting that holds the report server's address. */
    public static final String URL_SETTING = "metasec.report.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:8680/metasec/report";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private final String appId;
    /**
     * volatile so ids set on one thread are seen by reports built on another; both stay null until
     * set.
     */
    private volatile String deviceId;
    private volatile String installId;

    public Reporter(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public void report(String event) {
        final String body;
        try {
            // JSONObject.put removes a key whose value is null, so an id not yet set is left out
            // of the body rather than sent as null.
            body = new JSONObject().put("appId", appId).put("event", event)
                    .put("deviceId", deviceId).put("installId", installId).toString();
        } catch (JSONException e) {
            Log.w("MetaSec", "bad report " + event + ": " + e);
            return;
        }
        // Read at each report, so changing the property redirects later reports without a new
        // Reporter.
        final String url = System.getProperty(URL_SETTING, DEFAULT_URL);
        SENDER.execute(() -> send(url, body));
    }

    private static void send(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode completes the request; the status is only logged, so any status
            // counts as sent.
            Log.d("MetaSec", "sent " + body + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.w("MetaSec", "send failed: " + e);
        }
    }
}
