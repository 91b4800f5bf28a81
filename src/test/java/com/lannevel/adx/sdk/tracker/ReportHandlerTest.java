/*
 * Checks that ReportHandler.onEvent sends one event to the backend's /report endpoint as JSON. The
 * JSON holds the event name, its params, the device id from GlobalConfig and the host's package
 * name.
 */
package com.lannevel.adx.sdk.tracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import backend.BackendStandIn;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.adx.sdk.base.GlobalConfig;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportHandlerTest {

    @Rule
    public final AdxServer server = new AdxServer();

    @Test
    public void eventReachesTheReportServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ReportHandler.onEvent("ad_show", Map.of("slot_id", "1001", "source", "gdt"));
        // Delivery happens in the background, so the test waits up to five seconds for the first
        // report instead of reading at once.
        List<BackendStandIn.Received> reports = server.backend.await("/report", 1, 5000);
        JSONObject event = new JSONObject(reports.get(0).data());
        assertEquals("ad_show", event.getString("event"));
        // The params map arrives as a nested object with its keys unchanged.
        assertEquals("gdt", event.getJSONObject("params").getString("source"));
        assertEquals(GlobalConfig.getDeviceId(app), event.getString("device_id"));
        assertEquals(app.getPackageName(), event.getString("pkg"));
    }
}
