/*
 * Robolectric tests for SlsManager's credential flow against the backend's /confme/sls endpoint.
 * The first test checks fetching and storing the config, passing the access key id, secret and
 * token to the callback, and keeping the server time and token lifetime in static fields. The
 * second checks the retry budget when requests fail, and the third checks that error reports are
 * sampled. AdxServer.storedSlsConfig reads the stored config before an action, and
 * waitForSlsConfig waits until it changes, which is how the tests know a new fetch has finished.
 */
package com.lannevel.adx.sdk.sls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.BackendStandIn;

import com.aliyun.sls.android.producer.LogProducerResult;
import com.lannevel.adx.sdk.AdxServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SlsManagerTest {

    /**
     * Backend path of the config request; the tests count calls to it.
     */
    private static final String SLS = "/confme/sls";
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final AdxServer server = new AdxServer();

    @Test
    public void credentialsAreFetchedDecryptedAndKept() throws Exception {
        AtomicReference<String> credentials = new AtomicReference<>();
        String before = AdxServer.storedSlsConfig(app);
        SlsManager.requestSlsConfig(app, (id, secret, token) -> credentials.set(id + " " + secret + " " + token));
        JSONObject stored = new JSONObject(AdxServer.waitForSlsConfig(app, before));

        // Index 1 is this test's request, since the rule's start makes the first fetch. Its body
        // asks for the own config type.
        assertEquals("{\"sls_type\":\"own\"}", server.backend.received(SLS).get(1).data());
        assertEquals(stored.getString("access_key_id") + " " + stored.getString("access_key_secret") + " "
                + stored.getString("token"), credentials.get());
        // Static state taken from the stored response: the server time from current_time, a token
        // lifetime of 3600 seconds, and a clock check that passed.
        assertEquals(stored.getLong("current_time"), SlsManager.serverTime);
        assertEquals(3600, SlsManager.tokenExpireSeconds);
        assertTrue(SlsManager.systemTimeOk);
    }

    @Test
    public void failedRequestsAreRetriedUpToSixTimes() throws Exception {
        // Every request to the config path now fails, so each attempt is counted and none yields
        // credentials.
        server.backend.fail(SLS);
        AtomicReference<String> credentials = new AtomicReference<>();
        SlsManager.requestSlsConfig(app, (id, secret, token) -> credentials.set(id));
        // The start's own fetch, then six attempts.
        assertEquals(1 + 6, server.backend.await(SLS, 1 + 7, 2000).size());

        // Once the budget is spent, a further request makes no new fetch: waiting 500 ms for an
        // eighth call still finds seven, and the callback stays unset.
        SlsManager.requestSlsConfig(app, null);
        assertEquals(1 + 6, server.backend.await(SLS, 1 + 7, 500).size());
        assertNull(credentials.get());
    }

    @Test
    public void theTenthErrorSendsOneReport() throws Exception {
        String before = AdxServer.storedSlsConfig(app);
        // Twelve network errors are reported. Asking for two reports within a second yields one,
        // so only the tenth error is sent and the two after it send nothing.
        for (int i = 1; i <= 12; i++) {
            SlsManager.reportSlsError(LogProducerResult.NETWORK_ERROR, "req-" + i, "timeout " + i);
        }
        List<BackendStandIn.Received> reports = server.backend.await("/confme/sls_error", 2, 1000);
        assertEquals(1, reports.size());
        JSONObject report = new JSONObject(reports.get(0).data());
        assertEquals("req-10", report.getString("reqId"));
        assertEquals("timeout 10", report.getString("errorMessage"));
        assertEquals("NETWORK_ERROR", report.getString("resultCode"));
        // The report carries the result code's enum name and the config type.
        assertEquals("own", report.getString("sls_type"));

        // The first error also refreshed the token, once.
        AdxServer.waitForSlsConfig(app, before);
        assertEquals(2, server.backend.received(SLS).size());
    }
}
