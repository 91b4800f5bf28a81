/*
 * Posts each trace event's JSON to the usertrace server's /trace path on one shared background
 * thread. send builds the address and body on the caller's thread, then queues post, which writes
 * the body with a JSON content type and reads the status. Non-200 answers and any exception are
 * only logged through the error log switch; nothing goes back to the caller.
 */
package com.oplus.trace.lifecycle;

import android.content.Context;

import com.oplus.log.usertrace.UsertraceUrls;
import com.oplus.trace.event.TraceEvent;
import com.oplus.trace.util.DebugLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Posts events to the usertrace server, off the caller's thread: the sender without the ROM. */
public class LegacySender implements EventSender {

    /**
     * One thread runs the posts one at a time in the order send queued them, so a slow server
     * delays later events but not the caller.
     */
    private static final ExecutorService POSTER = Executors.newSingleThreadExecutor();

    @Override
    public void send(Context context, TraceEvent event) {
        String url = UsertraceUrls.baseUrl() + "/trace";
        String body = event.toJson();
        POSTER.execute(() -> post(url, body));
    }

    private static void post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode completes the request and waits for the answer; the status is kept
            // so the check below can still use it after disconnect.
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                DebugLog.logError("LegacySender", () -> "post " + body + ": " + status);
            }
        } catch (Exception e) {
            DebugLog.logError("LegacySender", () -> "post failed: " + e);
        }
    }
}
