/*
 * Checks that SenderSelector chooses its sender once per process. The first send goes over HTTP to
 * the backend's /trace. Setting oplus.os.version to 13 afterwards does not move the second send to
 * OplusTraceManager. Both bodies are read back from the backend.
 */
package com.oplus.trace.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.BackendStandIn;

import com.oplus.os.OplusTraceManager;
import com.oplus.trace.event.TraceEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SenderSelectorTest {

    @Test
    public void senderIsChosenOncePerProcess() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        System.setProperty("usertrace.url", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        try {
            SenderSelector.getInstance().send(app, new TraceEvent("first", Collections.singletonMap("n", "1")));
            // Set only after the first send has settled the choice; 13 is the version value that
            // calls for the ROM's sender.
            System.setProperty("oplus.os.version", "13");
            SenderSelector.getInstance().send(app, new TraceEvent("second", Collections.singletonMap("n", "2")));

            List<BackendStandIn.Received> events = backend.await("/trace", 2, 5000);
            assertEquals(2, events.size());
            // A body carries the event name under "event" and each attribute, like n, as its own
            // key beside it.
            assertEquals("first", new JSONObject(events.get(0).body).getString("event"));
            assertEquals("2", new JSONObject(events.get(1).body).getString("n"));
            assertTrue(OplusTraceManager.received().isEmpty());
        } finally {
            backend.stop();
            System.clearProperty("usertrace.url");
            System.clearProperty("oplus.os.version");
        }
    }
}
