/*
 * Tests AuthRequest against a fresh AuthHost for each test: the method, cookie and client header
 * reach the server and the 200 answer reaches the listener; a send fails with -206 after init with
 * null and with -203 when no network is active, in both cases without reaching the server; a 500
 * is sent again once and a 304 is not. Each test compares the listener's whole callback sequence,
 * so the order of start, result and finish is checked too.
 */
package com.baidu.oauth.sdkbqt.network.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.oauth.sdkbqt.auth.AuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AuthRequestTest {
    private AuthHost host;
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * listener.
     */
    private final AuthHost.Listener listener = new AuthHost.Listener();

    @Before
    public void start() throws Exception {
        AuthManager.getInstance().init(RuntimeEnvironment.getApplication());
        host = new AuthHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void sendsMethodCookiesAndHeadersAndReportsTheAnswer() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Client", "test");
        new AuthRequest().send(host.url(200), new DefaultRequest(), headers,
                Collections.singletonList(new HttpCookie("sid", "42")), "example.com", 1, listener);
        // The 200 body names the method, Cookie header and X-Client header, so "POST sid=42 test"
        // shows DefaultRequest goes out as POST with both the cookie and the header.
        assertEquals(Arrays.asList("start", "success 200 POST sid=42 test", "finish"), listener.await());
    }

    @Test
    public void failsWith206BeforeTheSdkStarts() throws Exception {
        AuthManager.getInstance().init(null);
        new AuthRequest().send(host.url(200), new DefaultRequest(), listener);
        // Checked without await, so these callbacks must already be recorded when send returns.
        assertEquals(Arrays.asList("start", "failure -206 SDK未初始化", "finish"), listener.heard);
        assertEquals(0, host.paths.size());
    }

    @Test
    public void failsWith203WhenTheNetworkIsDown() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the ConnectivityManager shadow reports the device as
        // offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        new AuthRequest().send(host.url(200), new DefaultRequest(), null, null, listener);
        assertEquals(Arrays.asList("start", "failure -203 网络异常", "finish"), listener.heard);
        assertEquals(0, host.paths.size());
    }

    @Test
    public void resendsOnceAfterA500AndNotAfterA304() throws Exception {
        new AuthRequest().send(host.url(500), new DefaultRequest(), listener);
        // Two starts, one for each attempt, and only one failure, reported with the 500 body after
        // the first finish; the server saw /500 twice.
        assertEquals(Arrays.asList("start", "start", "finish", "failure -201 status 500", "finish"), listener.await());
        assertEquals(Arrays.asList("/500", "/500"), host.paths);

        AuthHost.Listener notModified = new AuthHost.Listener();
        new AuthRequest().send(host.url(304), new DefaultRequest(), notModified);
        // A 304 has no body, so the failure text after -201 is empty, and only one more path
        // reaches the server, three in all.
        assertEquals(Arrays.asList("start", "failure -201 ", "finish"), notModified.await());
        assertEquals(3, host.paths.size());
    }
}
