/*
 * Prints what the AdxServer rule's start of AdTool produced. The output covers when the slot
 * config arrived, the settings for a configured and an unknown slot, the bidding and reload
 * settings, and the SLS credentials. The credentials appear both as stored and as given to the log
 * producer. It ends by sending one event through ReportHandler.
 */
package com.lannevel.adx.sdk;

import android.content.Context;

import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.adx.sdk.tracker.ReportHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Start of the ad exchange SDK: the host app starts AdTool, which loads the slot config and the SLS credentials. */
@RunWith(RobolectricTestRunner.class)
public class AdxExample {

    @Rule
    public final AdxServer server = new AdxServer();

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("slot config loaded at " + AdTool.getLastLoadAdSlotConfigTime());

        LiquidAdManager manager = AdTool.getAdTool().getAdxManager();
        // Slot 1001 is in the served config and 9999 is not, so the second printed line shows the
        // empty and zero fallbacks.
        for (long slot : new long[] {1001, 9999}) {
            StringBuilder waterfall = new StringBuilder();
            for (So so : manager.getWfSoList(slot)) {
                waterfall.append(so.getId()).append('=').append(so.getSi()).append('@').append(so.getCpm()).append(' ');
            }
            System.out.println("slot " + slot + ": gdt unit '" + manager.getAdUnitId(slot, "gdt")
                    + "', avg cpm " + manager.getAvgCpm(slot) + ", cache size " + manager.getCacheSize(slot)
                    + ", bidding " + manager.getBsoList(slot).size() + " sources, backup " + manager.getBackupSdkList(String.valueOf(slot))
                    + ", waterfall [" + waterfall.toString().trim() + "]");
        }
        System.out.println("bidding slot " + manager.getBiddingSlotId() + ", highest slot " + manager.getHighestSlotId()
                + ", reload every " + manager.requestSlotConfigTime() + " ms");

        System.out.println("SLS credentials stored: " + AdxServer.storedSlsConfig(app));
        // This key id equals the access_key_id in the stored credentials printed above.
        System.out.println("log producer key id: " + AdTool.getAdTool().slsConfig.getAccessKeyId());

        ReportHandler.onEvent("ad_show", Map.of("slot_id", "1001", "source", "gdt"));
        // await waits up to 5000 ms until the backend has received one /report request, then
        // returns the received requests.
        System.out.println("report server received: " + server.backend.await("/report", 1, 5000).get(0).data());
    }
}
