/*
 * Turns an event name and its data map into one JSON body and posts it to the tracker server on a
 * shared background thread. The address is the system property boxtracker.url, read at each event,
 * or a loopback default. Build and send failures are written through LogUtil and dropped, and
 * sends run one at a time in the order onEvent queued them.
 */
package org.cocos2dx.javascript.box.boxtracker;

import com.appbox.baseutils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends the app's events to the tracker server, off the caller's thread, from any process. */
public class MultiProcessBoxTracker {

    /** Setting that holds the tracker server's address. */
    public static final String URL_SETTING = "boxtracker.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:8680/boxtracker/event";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static void onEvent(String event, Map data) {
        final String body;
        try {
            // A null data map becomes an empty object, so the body always has a data field;
            // onEvent("open", null) sends event open with data {}.
            body = new JSONObject().put("event", event)
                    .put("data", data == null ? new JSONObject() : new JSONObject(data)).toString();
        } catch (JSONException e) {
            LogUtil.log("BoxTracker", "bad event " + event + ": " + e);
            return;
        }
        // Read at each event, so setting the property later redirects the events that follow.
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
            LogUtil.log("BoxTracker", "sent " + body + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            LogUtil.log("BoxTracker", "send failed: " + e);
        }
    }
}
