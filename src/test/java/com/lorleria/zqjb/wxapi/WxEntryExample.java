/*
 * Runnable walkthrough that drives the app's WeChat entry screen three times through
 * WeChat.deliver and prints what happens instead of asserting: a granted login, a share response
 * and a cancelled login. A loopback backend receives the box tracker's events, and a local
 * broadcast receiver prints the code of each wx_login broadcast. Every wait asks the backend for a
 * total count on the tracker path, because await counts all requests received there so far, not
 * just new ones.
 */
package com.lorleria.zqjb.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.BackendStandIn;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Start of the WeChat entry screens: WeChat hands the app a login, a share and a cancelled login. */
@RunWith(RobolectricTestRunner.class)
public class WxEntryExample {

    @Test
    public void run() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        // Set before the first delivery, so events the entry screens send reach this backend.
        System.setProperty(MultiProcessBoxTracker.URL_SETTING, backend.url() + "/boxtracker/event");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("wx_login broadcast, code = " + intent.getStringExtra("code"));
            }
        }, new IntentFilter("wx_login"));

        // Error code 0 with a code; get() returns the activity after setup has run it, so
        // isFinishing shows whether it closed itself.
        Activity login = WeChat.deliver("com.lorleria.zqjb", WeChat.login(0, "0a1B2c3D")).get();
        System.out.println("login: screen closed = " + login.isFinishing());
        // Two events in total are awaited on the path, for at most 5 s.
        for (BackendStandIn.Received event : backend.await("/boxtracker/event", 2, 5000)) {
            System.out.println("tracker received: " + event.body);
        }

        Activity share = WeChat.deliver("com.lorleria.zqjb", new SendMessageToWX.Resp()).get();
        System.out.println("share: toast = " + ShadowToast.getTextOfLatestToast() + ", screen closed = " + share.isFinishing());

        // Taken before the cancelled login as a baseline: four if four had arrived in 5 s,
        // otherwise however many did, so the wait below asks for exactly two more than that.
        int events = backend.await("/boxtracker/event", 4, 5000).size();
        Activity cancel = WeChat.deliver("com.lorleria.zqjb", WeChat.login(-2, null)).get();
        // The last of these is printed as the event the cancellation sent.
        List<BackendStandIn.Received> all = backend.await("/boxtracker/event", events + 2, 5000);
        System.out.println("cancelled login: screen closed = " + cancel.isFinishing()
                + ", tracker received: " + all.get(all.size() - 1).body);
        backend.stop();
    }
}
