package com.lannevel.adx.sdk;

import android.content.Context;

import backend.BackendStandIn;

import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.sls.SlsManager;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Rule that starts the ad exchange SDK as the host app does, against the backend stand-in. */
public final class AdxServer extends ExternalResource {

    public BackendStandIn backend;

    /**
     * Starts the stand-in, points the server setting at it, starts AdTool and waits until the slot
     * config and the SLS credentials have arrived. SlsManager's counters live as long as the JVM,
     * so they start again from zero here.
     */
    @Override
    protected void before() throws Exception {
        reset("configRetryCount", 0);
        reset("errorReportCount", 0);
        reset("lastTokenRefreshTime", 0L);
        reset("errorReporting", false);
        SlsManager.configRequesting = false;
        SlsManager.tokenRefreshing = false;
        backend = BackendStandIn.start();
        System.setProperty(HttpHelper.URL_SETTING, backend.url());
        Context app = RuntimeEnvironment.getApplication();
        long started = System.currentTimeMillis();
        AdTool.getAdTool().init(app);
        waitFor(() -> AdTool.getLastLoadAdSlotConfigTime() >= started);
        waitForSlsConfig(app, "");
    }

    private static void reset(String slsManagerField, Object value) throws ReflectiveOperationException {
        Field field = SlsManager.class.getDeclaredField(slsManagerField);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    protected void after() {
        backend.stop();
        System.clearProperty(HttpHelper.URL_SETTING);
    }

    /** Waits until SlsManager has stored credentials other than previous, and returns them. */
    public static String waitForSlsConfig(Context app, String previous) throws InterruptedException {
        waitFor(() -> !storedSlsConfig(app).equals(previous));
        return storedSlsConfig(app);
    }

    public static String storedSlsConfig(Context app) {
        return SharedPreferencesHelper.getInstance(app).getString("report_sdk_sls_config", "");
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
