/*
 * A test helper shared by AuthExample and AuthRequestTest: the server records each path it serves
 * in paths, in arrival order, and turns the path into the status it answers. Listener records each
 * callback as one line so a test can compare the whole sequence at once. stop must be called after
 * each use to release the server's port.
 */
package com.baidu.oauth.sdkbqt.network.request;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's side of an AuthRequest run: a loopback server of its own, where "/200", "/304" and
 * "/500" answer with that status (a 200 names the request's method, cookies and client header),
 * and a listener that writes down what it is told.
 */
class AuthHost {
    final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    AuthHost() throws IOException {
        // Port 0 lets the system pick a free loopback port; url reads the real port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    String url(int status) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + status;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        // The path after the slash must be a number, so /500 gives 500; any other path throws
        // NumberFormatException here.
        int status = Integer.parseInt(path.substring(1));
        byte[] body = (status == 200 ? exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Cookie")
                + " " + exchange.getRequestHeaders().getFirst("X-Client") : "status " + status).getBytes(StandardCharsets.UTF_8);
        // A 304 carries no body, so its length is -1 and nothing is written; other statuses
        // announce the exact body length.
        exchange.sendResponseHeaders(status, status == 304 ? -1 : body.length);
        if (status != 304) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    void stop() {
        server.stop(0);
    }

    static class Listener extends RequestListener {
        final List<String> heard = new ArrayList<>();

        Listener() {
            super(false);
        }

        @Override
        protected void onStart() {
            heard.add("start");
        }

        @Override
        protected void onSuccess(int statusCode, String responseString) {
            heard.add("success " + statusCode + " " + responseString);
        }

        @Override
        protected void onFailure(Throwable throwable, int errorCode, String responseString) {
            heard.add("failure " + errorCode + " " + responseString);
        }

        @Override
        protected void onFinish() {
            heard.add("finish");
        }

        /** Runs the main looper until the listener has heard a result and the finish after it. */
        List<String> await() throws InterruptedException {
            // Up to 500 rounds of 10 ms, about five seconds; it stops once the last entry is
            // finish and the one before it is a success or failure, which needs at least three
            // entries such as start, result, finish. Each round sleeps to let the request run,
            // then runs the tasks queued on the main looper. heard is returned even if time ran
            // out, so a test then fails on its contents.
            for (int i = 0; i < 500 && !(heard.size() > 2 && heard.get(heard.size() - 1).equals("finish")
                    && heard.get(heard.size() - 2).matches("success.*|failure.*")); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return heard;
        }
    }
}
