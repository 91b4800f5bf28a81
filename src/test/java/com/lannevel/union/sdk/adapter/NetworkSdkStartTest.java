/*
 * Checks how the "gdt", "ks" and "noah" adapters start their SDKs. Each start uses the app id from
 * AdUnionTool, is reported as an ad_init event, and leaves its privacy settings in the SDK's
 * static state. It also checks that a "ks" interstitial load before the start answers with an
 * error code. The adapters keep their started flags in static fields that outlive a test, so each
 * test clears them by reflection first.
 */
package com.lannevel.union.sdk.adapter;

import static com.lannevel.union.sdk.ad.AdPayloadTest.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lannevel.adx.sdk.AdxServer;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.noah.api.NoahSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkSdkStartTest {

    @Rule
    public final AdxServer server = new AdxServer();

    /** An earlier test in this JVM may have started the network already. */
    private static void notStarted(Class<?> adapter, String flag) throws ReflectiveOperationException {
        // getDeclaredField reaches private fields declared on the adapter class itself; set(null,
        // …) works only because the flag is static.
        Field field = adapter.getDeclaredField(flag);
        field.setAccessible(true);
        field.set(null, false);
    }

    /**
     * The host starts each network's SDK with the app id the slot config gives it: each start is
     * reported; GDT may read the device data the config's forbidPerm (false) allows, NOAH is told
     * none.
     */
    @Test
    public void eachNetworksSdkStartsWithItsAppIdAndIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdUnionTool tool = AdUnionTool.getAdTool();
        tool.init(app, null);
        // Cleared after init and before the explicit start calls, so each call below really starts
        // its network and reports, rather than returning on a flag that is already set.
        notStarted(GdtAdapter.class, "sdkStarted");
        notStarted(KsAdLoader.class, "sdkInitialized");
        notStarted(NoahAdapter.class, "initialized");
        GdtAdapter.initSdk(app, tool.getAppId("gdt"));
        KsAdLoader.initSdk(app, tool.getAppId("ks"), false);
        NoahAdapter.init(app, tool.getAppId("noah"));

        List<String> started = new ArrayList<>();
        // Waits for three ad_init parameter objects. Their arrival order is not relied on, hence
        // the sort before the comparison; "1" under init_success marks each start.
        for (JSONObject params : server.events("ad_init", 3)) {
            started.add(params.getString("source") + " " + params.getString("init_success"));
        }
        Collections.sort(started);
        assertEquals(List.of("gdt 1", "ks 1", "noah 1"), started);
        // Read back from the SDK's static GlobalSetting after GdtAdapter.initSdk has run.
        assertEquals(Boolean.TRUE, GlobalSetting.privacyInfo.get("android_id"));
        // App key and IMEI are joined with a space so one assertion checks both values.
        assertEquals("noah_app_1 ", NoahSdk.config.appKey + " " + NoahSdk.config.outerSettings.getImei(null));
        assertNull(NoahSdk.config.outerSettings.getHardwareAddress(null));
    }

    /** A Kuaishou interstitial load before the SDK has started, or without a slot, is answered with 60006. */
    @Test
    public void aKsInterstitialLoadBeforeTheStartIsAnsweredWithAnError() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), null);
        notStarted(KsAdLoader.class, "sdkInitialized");
        List<Object> told = new ArrayList<>();
        UnionInteractionAd.UnionInteractionAdListener listener = listener(UnionInteractionAd.UnionInteractionAdListener.class, told);
        UnionAdSlot slot = new UnionAdSlot();
        slot.setUnitId("7005");
        // The first call has a unit id but the SDK is not started; the second passes a null slot.
        // Both are answered through onError, and the proxy listener records the bare int code.
        KsAdLoader.loadInteractionAd(slot, listener, null, "", false);
        KsAdLoader.loadInteractionAd(null, listener, null, "", false);
        assertEquals(List.of(60006, 60006), told);
    }
}
