/*
 * Tests MetaSecCore's process-wide registry of app configs. This covers registration by appId or
 * fallbackAppId, session lookup, the init report startInit sends and the device-id update reports
 * after device registration. It also covers token observers and the NativeBridge handlers the core
 * calls. Since nothing is reset between tests, method names start a to f to set their order, and
 * each test uses ids in its own hundreds range. Every test gets a fresh loopback backend set as
 * Reporter's URL, and reports() polls it for the JSON reports of one event name.
 */
package com.volcengine.mobsecBiz.metasec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.BackendStandIn;

import com.bytedance.bdinstall.InstallInfo;
import com.bytedance.bdinstall.InstallManager;
import com.volcengine.mobsecBiz.matrix.NativeBridge;
import com.volcengine.mobsecBiz.metasec.ml.Reporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The core keeps its state for the process, as the SDK does: the tests run in name order, each with its own app ids. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MetaSecCoreTest {

    /**
     * The path is used both in the URL setting and in every read, so the two must match.
     */
    private static final String REPORT = "/metasec/report";

    private BackendStandIn backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Set before anything registers, so every report of this test reaches this test's server.
        System.setProperty(Reporter.URL_SETTING, backend.url() + REPORT);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Cleared along with stopping the server, so the next test's setUp sets its own URL.
        System.clearProperty(Reporter.URL_SETTING);
    }

    @Test
    public void aSessionIsNullBeforeInitAndForAnUnknownId() {
        // Null before registration, and below for an id that was never registered.
        assertNull(MetaSecCore.getSession("1001"));
        assertTrue(MetaSecCore.register(context, config("1001", 0)));
        assertNotNull(MetaSecCore.getSession("1001"));
        assertNull(MetaSecCore.getSession("1999"));
    }

    @Test
    public void bRegisterTakesAnIdOnceByAppIdOrFallbackAppId() {
        assertTrue(MetaSecCore.register(context, config("1101", 0)));
        // A second registration of the same id returns false.
        assertFalse(MetaSecCore.register(context, config("1101", 0)));
        // With appId null the config is taken under its fallbackAppId, so registering 1102 again
        // as an appId is refused.
        assertTrue(MetaSecCore.register(context, config(null, "1102", 0)));
        assertFalse(MetaSecCore.register(context, config("1102", 0)));
    }

    @Test
    public void cStartInitReportsOnceThroughTheSession() throws Exception {
        MetaSecConfig config = config("1201", 0);
        config.deviceId = "d1201";
        MetaSecCore.register(context, config);
        // startInit sends one report whose event is _init_report_ plus the app id, carrying the
        // config's deviceId.
        MetaSecCore.startInit("1201");
        // reports returns as soon as one is in, so the size check only shows no second report had
        // arrived by then.
        List<JSONObject> reports = reports("_init_report_1201", 1);
        assertEquals(1, reports.size());
        assertEquals("d1201", reports.get(0).getString("deviceId"));
    }

    @Test
    public void dDeviceRegistrationReportsEachStartedAppOnce() throws Exception {
        MetaSecCore.register(context, config("1301", 0));
        MetaSecCore.startInit("1301");
        // A second app, started under its fallback id and with area type 99999 where 1301 has 0.
        MetaSecCore.register(context, config(null, "1302", 99999));
        MetaSecCore.startInit("1302");
        // The expected ids come from the install manager's info, not from the arguments given to
        // onDeviceIdLoaded.
        InstallInfo device = InstallManager.getInstallInfo();
        // Device registration completes after both apps were started; each of them must then send
        // exactly one _update_bddid_ report.
        new DidUpdateListener().onDeviceIdLoaded("d2", "i2", null);
        // Starting 1301 again must give a second init report, and waiting for it gives the other
        // reports time to arrive before their counts are checked.
        MetaSecCore.startInit("1301");
        reports("_init_report_1301", 2);

        // The loop checks three events: 1302 has a single init report, and all three carry the
        // install manager's device and install ids.
        for (String event : new String[] {"_update_bddid_1301", "_update_bddid_1302", "_init_report_1302"}) {
            List<JSONObject> reports = reports(event, 1);
            assertEquals(event, 1, reports.size());
            assertEquals(device.getDeviceId(), reports.get(0).getString("deviceId"));
            assertEquals(device.getInstallId(), reports.get(0).getString("installId"));
        }
    }

    /** The core issues a started app its token, and the app's observers are told it. */
    @Test
    public void eTokenObserversOfAStartedAppAreToldItsToken() throws Exception {
        BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
        MetaSecConfig config = config("1401", 0);
        // Each token the core tells this app is added to the queue; poll waits up to 5 s, so a
        // token told on another thread is still seen.
        config.tokenObservers.add(tokens::add);
        MetaSecCore.register(context, config);
        MetaSecCore.startInit("1401");
        assertNotNull(tokens.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void fNamedHandlersAnswerTheCore() throws Exception {
        MetaSecCore.register(context, config("1501", 0));
        // With these arguments the bridge must answer the application's source dir, and with the
        // next ones its package name.
        assertEquals(context.getApplicationInfo().sourceDir, NativeBridge.a(16777217, 0, 0L, "", new byte[0]));
        assertEquals("com.colorwood.jymk", NativeBridge.a(16777238, 0, 0L, null, null));

        // Between two session requests for 1501 another handler is called and must return null;
        // the second request must then give a different object than the first.
        Object session = NativeBridge.a(67108866, 0, 0L, "1501", null);
        assertNull(NativeBridge.a(16777241, 0, 0L, null, null));
        assertNotEquals(session, NativeBridge.a(67108866, 0, 0L, "1501", null));

        List<String> methods = new ArrayList<>();
        // This handler's answer is read as a list of Method objects, each turned into
        // "Class.method" for comparison.
        for (Object method : (List<?>) NativeBridge.a(16777255, 0, 0L, null, null)) {
            methods.add(((Method) method).getDeclaringClass().getSimpleName() + "." + ((Method) method).getName());
        }
        assertEquals(List.of("StackMethodCollector.handle", "Dispatcher.dispatch", "NativeBridge.a"), methods);
    }

    /**
     * Config with only appId and areaType set and no fallback id.
     */
    private static MetaSecConfig config(String appId, int areaType) {
        return config(appId, null, areaType);
    }

    private static MetaSecConfig config(String appId, String fallbackAppId, int areaType) {
        MetaSecConfig config = new MetaSecConfig();
        config.appId = appId;
        config.fallbackAppId = fallbackAppId;
        config.areaType = areaType;
        return config;
    }

    /** Waits up to 5 s for count reports of event and returns those received so far. */
    private List<JSONObject> reports(String event, int count) throws Exception {
        // Unlike BackendStandIn.await, this filters on the "event" field inside each JSON body, so
        // it polls every 20 ms against a wall-clock deadline.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            List<JSONObject> reports = new ArrayList<>();
            for (BackendStandIn.Received received : backend.received(REPORT)) {
                JSONObject report = new JSONObject(received.body);
                if (report.getString("event").equals(event)) {
                    reports.add(report);
                }
            }
            // Returns as soon as count matching reports are in, or after 5 s with fewer; callers
            // check the size themselves.
            if (reports.size() >= count || System.currentTimeMillis() > end) {
                return reports;
            }
            Thread.sleep(20);
        }
    }
}
