/*
 * Runnable walkthrough of the security SDK that prints instead of asserting. It registers one
 * config twice, so the second call prints false, and looks up the session of that id and of an id
 * never registered. It then calls startInit and prints the first two reports the loopback backend
 * receives and the token the observer was told. Last it calls two NativeBridge handlers directly
 * to print the values they give the core.
 */
package com.volcengine.mobsecBiz.metasec.token;

import android.content.Context;

import backend.BackendStandIn;

import com.volcengine.mobsecBiz.matrix.NativeBridge;
import com.volcengine.mobsecBiz.metasec.ml.Reporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Start of the security SDK: an app registers its config, gets its session and starts reporting with device registration. */
@RunWith(RobolectricTestRunner.class)
public class MetaSecExample {

    @Test
    public void run() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        // Set before register, so the reports the SDK sends reach the backend.
        System.setProperty(Reporter.URL_SETTING, backend.url() + "/metasec/report");
        Context context = RuntimeEnvironment.getApplication();

        MetaSecConfig config = new MetaSecConfig();
        config.appId = "2001";
        config.areaType = 99999;
        config.channel = "example";
        BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
        // The queue receives each token the core tells this app's observers.
        config.tokenObservers.add(tokens::add);
        System.out.println("register: " + MetaSecCore.register(context, config));
        System.out.println("register again: " + MetaSecCore.register(context, config));
        System.out.println("session of 2001: " + MetaSecCore.getSession("2001"));
        System.out.println("session of unregistered 2999: " + MetaSecCore.getSession("2999"));

        MetaSecCore.startInit("2001");
        // Waits up to 5 s for two reports and prints those received, fewer if time runs out.
        for (BackendStandIn.Received report : backend.await("/metasec/report", 2, 5000)) {
            System.out.println("report server received: " + report.body);
        }
        // poll gives null if no token was told within 5 s.
        System.out.println("token observer was told: " + tokens.poll(5, TimeUnit.SECONDS));
        System.out.println("source dir handler answers the core: " + NativeBridge.a(16777217, 0, 0L, "", new byte[0]));
        System.out.println("package name handler answers the core: " + NativeBridge.a(16777238, 0, 0L, null, null));
        backend.stop();
    }
}
