/*
 * Checks the WXEntryActivity of each of four app packages as open SDK requests and responses are
 * delivered to it through the WeChat helper. A login result broadcasts its code on the local
 * "wx_login" action, which the receiver from setUp collects in codes, and the screen finishes; a
 * share shows a toast; an error closes without a broadcast. A local BackendStandIn takes the
 * tracker's posts, with its URL passed by system property before each test and cleared after.
 * Constants.mWXFrom is static state that tests set before a delivery.
 */
package com.lorleria.zqjb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.BackendStandIn;

import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Each package has its own entry class, named package plus ".wxapi.WXEntryActivity", as the
     * login test checks.
     */
    private static final String[] APPS = {"com.lorleria.zqjb", "com.lorritix.neet", "com.ralsato.xyfk", "com.solrara.xybd"};
    /**
     * Path the tracker posts to; it forms the URL setting and also selects what backend.await
     * returns.
     */
    private static final String TRACKER = "/boxtracker/event";

    /**
     * Codes from the wx_login broadcasts in arrival order; JUnit makes a new instance for each
     * test, so each test starts with an empty list.
     */
    private final List<String> codes = new ArrayList<>();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        System.setProperty(MultiProcessBoxTracker.URL_SETTING, backend.url() + TRACKER);
        // Registered with the application's local manager; only the wx_login action arrives here.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getStringExtra("code"));
            }
        }, new IntentFilter("wx_login"));
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty(MultiProcessBoxTracker.URL_SETTING);
    }

    @Test
    public void loginResultBroadcastsItsCodeAndCloses() throws Exception {
        for (String app : APPS) {
            // Error code 0 with code "code-" plus the package, so the expected list is these codes
            // in APPS order.
            Activity screen = WeChat.deliver(app, WeChat.login(0, "code-" + app)).get();
            assertEquals(app + ".wxapi.WXEntryActivity", screen.getClass().getName());
            assertTrue(screen.isFinishing());
        }
        assertEquals(List.of("code-com.lorleria.zqjb", "code-com.lorritix.neet", "code-com.ralsato.xyfk",
                "code-com.solrara.xybd"), codes);
    }

    @Test
    public void shareResultShowsToastAndCloses() throws Exception {
        // A fresh response keeps errCode at its int default of 0; the toast text means that the
        // share succeeded.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        Activity screen = WeChat.deliver(APPS[0], share).get();
        assertTrue(screen.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void errorClosesWithoutBroadcast() throws Exception {
        // With error code -2 the screen still finishes, and no code is broadcast even though one
        // was given.
        Activity screen = WeChat.deliver(APPS[1], WeChat.login(-2, "ignored")).get();
        assertTrue(screen.isFinishing());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void requestAndResponsesSendTrackerEvents() throws Exception {
        // Set before the request, it comes back later as mWXFrom in the status event's data.
        Constants.mWXFrom = "invite";
        Activity request = WeChat.deliver(APPS[2], new GetMessageFromWX.Req()).get();
        // An incoming request keeps the screen open, unlike every response in these tests.
        assertFalse(request.isFinishing());
        SendAuth.Resp denied = WeChat.login(-4, null);
        denied.errStr = "denied";
        // A denied login with errCode -4 and an errStr; only its tracker post is checked, not its
        // controller.
        WeChat.deliver(APPS[2], denied);

        // Waits up to 5000 ms for four posts; the first two are the page and on_req events, the
        // fourth is the status, and the third is not checked.
        List<BackendStandIn.Received> events = backend.await(TRACKER, 4, 5000);
        assertEquals(4, events.size());
        assertEquals("wx_login_page", event(events.get(0)).getString("event"));
        assertEquals("wx_login_on_req", event(events.get(1)).getString("event"));
        JSONObject status = event(events.get(3));
        assertEquals("wx_login_status", status.getString("event"));
        JSONObject data = status.getJSONObject("data");
        assertEquals("-4", data.getString("errCode"));
        assertEquals("invite", data.getString("mWXFrom"));
        assertEquals("denied", data.getString("errStr"));
        // The SendAuth response is reported with type "1".
        assertEquals("1", data.getString("type"));
    }

    @Test
    public void destroyClearsTheOrigin() throws Exception {
        Constants.mWXFrom = "invite";
        ActivityController<? extends Activity> screen = WeChat.deliver(APPS[3], new GetMessageFromWX.Req());
        assertEquals("invite", Constants.mWXFrom);
        // Delivering the request left mWXFrom as it was; destroying the screen empties it.
        screen.destroy();
        assertEquals("", Constants.mWXFrom);
    }

    /**
     * Parses a post's body as one JSON event carrying the event name and data fields.
     */
    private static JSONObject event(BackendStandIn.Received received) throws Exception {
        return new JSONObject(received.body);
    }
}
