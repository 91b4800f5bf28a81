/*
 * Runs two AuthRequest sends against a local AuthHost and prints what each listener heard: one to
 * /200 with a client header, a cookie and the extra arguments, and one to /500. It then prints the
 * paths the server received and stops the server. The manager is initialised first because
 * AuthRequestTest shows a send fails with -206 after init with null.
 */
package com.baidu.oauth.sdkbqt.network.request;

import com.baidu.oauth.sdkbqt.auth.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.util.Collections;
import java.util.HashMap;

/** Start of the OAuth request layer: one request its loopback server answers, one it fails with a 500. */
@RunWith(RobolectricTestRunner.class)
public class AuthExample {

    @Test
    public void run() throws Exception {
        AuthManager.getInstance().init(RuntimeEnvironment.getApplication());
        AuthHost host = new AuthHost();

        AuthHost.Listener answered = new AuthHost.Listener();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Client", "example");
        new AuthRequest().send(host.url(200), new DefaultRequest(), headers,
                Collections.singletonList(new HttpCookie("sid", "7f3a")), "example.com", 1, answered);
        // await runs the main looper until a result and its finish arrive, so callbacks queued
        // there are delivered before printing.
        System.out.println("answered request, listener heard: " + answered.await());

        AuthHost.Listener failed = new AuthHost.Listener();
        new AuthRequest().send(host.url(500), new DefaultRequest(), failed);
        System.out.println("failing request, listener heard: " + failed.await());
        System.out.println("server received: " + host.paths);
        host.stop();
    }
}
