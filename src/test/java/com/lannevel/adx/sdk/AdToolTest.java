/*
 * Tests AdTool's LiquidAdManager after the AdxServer rule has started the SDK against the local
 * backend. The rule waits for the slot config and SLS credentials before each test body runs. The
 * tests check the config as requested and parsed, the empty values for an unknown slot, and the
 * SLS token refresh.
 */
package com.lannevel.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.adx.sdk.sls.SlsManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdToolTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final AdxServer server = new AdxServer();

    @Test
    public void slotConfigLoadedFromTheServerIsAnswered() throws Exception {
        // The first /confme/slot request, sent during init, carries the device id that
        // GlobalConfig gives for this app.
        JSONObject request = new JSONObject(server.backend.received("/confme/slot").get(0).data());
        assertEquals(GlobalConfig.getDeviceId(app), request.getString("device_id"));

        LiquidAdManager manager = AdTool.getAdTool().getAdxManager();
        assertEquals(1001, manager.getBiddingSlotId());
        assertEquals(-1, manager.getHighestSlotId());
        assertEquals(List.of(1001L, 1002L), manager.getSlotIdBuff());
        // These values follow the slot config the backend serves. The reload interval is in
        // milliseconds, so 1800000 is 30 minutes.
        assertEquals(1800000, manager.requestSlotConfigTime());
        List<String> sources = new ArrayList<>();
        for (So so : manager.getWfSoList(1001)) {
            // Each waterfall source is flattened to id:unit:cpm, so the first entry is source tt,
            // unit tt_reward_1, cpm 30.
            sources.add(so.getId() + ":" + so.getSi() + ":" + so.getCpm());
        }
        assertEquals("tt:tt_reward_1:30", sources.get(0));
        assertEquals(8, sources.size());
        assertEquals("gdt_reward_1", manager.getAdUnitId(1001, "gdt"));
        // The three-argument form also picks the unit by a further type key, here fs for source tt
        // on slot 1002.
        assertEquals("tt_full_1", manager.getAdUnitId(1002, "tt", "fs"));
        assertEquals(1, manager.getSlotType(1003, "gdt"));
        assertEquals(15.5, manager.getAvgCpm(1001), 0);
        assertEquals("7003", manager.getMovingWfSoList(1001).get("ks").get(1001L).get(0).getSi());
        assertEquals("20001,40029", manager.getFeedError("tt", 1003).getEr_cd());
        assertEquals(List.of("tt_reward_2", "tt_reward_3"), manager.getDropReplaceID("tt_reward_1").getSil());
        assertEquals(List.of("no fill"), manager.getReportErrorMsg("gdt").getEr_ms());
        assertEquals("bj", manager.getRfx2Entity().getTt().getRd().oj2);
        assertEquals("M", manager.getRfx2Entity().getGdt().getSh().getOj().getL6());

        // The waterfalls consume their backup list: each gets its own copy.
        List<String> backup = manager.getBackupSdkList("1001");
        // After this removal, the next call below still returns four entries.
        backup.remove(0);
        assertEquals(List.of("__sdk__gdt", "__sdk__ks", "priority_ad", "__sdk__tt"), manager.getBackupSdkList("1001"));
    }

    @Test
    public void unknownSlotGivesTheUnsetValues() {
        // Slot 9999 is not in the served config. Each getter then gives an empty string, zero,
        // false, null or an empty collection instead of throwing.
        LiquidAdManager manager = AdTool.getAdTool().getAdxManager();
        assertEquals("", manager.getAdUnitId(9999, "gdt"));
        assertEquals("", manager.getAdUnitId(9999, "gdt", "rw"));
        assertEquals(0, manager.getSlotType(9999, "gdt"));
        assertTrue(manager.getWfSoList(9999).isEmpty());
        assertTrue(manager.getBsoListNew(9999).isEmpty());
        assertTrue(manager.getMovingWfSoList(9999).isEmpty());
        assertTrue(manager.getBackupSdkList("9999").isEmpty());
        assertTrue(manager.getFullScreenBackupSdkList("not a slot").isEmpty());
        assertEquals(0, manager.getCacheSize(9999));
        assertEquals(0, manager.getAvgCpm(9999), 0);
        assertFalse(manager.isFullScene(9999));
        assertNull(manager.getFeedError("tt", 9999));
        assertNull(manager.getDropReplaceID("no_such_unit"));
    }

    @Test
    public void expiredTokenIsRefreshedAndGivenToTheLogProducer() throws Exception {
        String oldKeyId = AdTool.getAdTool().slsConfig.getAccessKeyId();
        String before = AdxServer.storedSlsConfig(app);
        // With the server time set two hours back and a one-hour token lifetime, the token counts
        // as expired, so checkSlsToken requests new credentials.
        SlsManager.serverTime = System.currentTimeMillis() / 1000 - 7200;
        SlsManager.tokenExpireSeconds = 3600;
        SlsManager.checkSlsToken();
        // Returns once the stored credentials differ from those saved before the refresh.
        JSONObject stored = new JSONObject(AdxServer.waitForSlsConfig(app, before));
        // Two requests: one from init and one from this refresh. The log producer's key now
        // matches the stored credentials.
        assertEquals(2, server.backend.received("/confme/sls").size());
        assertNotEquals(oldKeyId, AdTool.getAdTool().slsConfig.getAccessKeyId());
        assertEquals(stored.getString("access_key_id"), AdTool.getAdTool().slsConfig.getAccessKeyId());
        assertEquals(stored.getString("token"), AdTool.getAdTool().slsConfig.getSecurityToken());

        // A second check right after the refresh sends no request. Waiting up to 500 ms for a
        // third /confme/sls request still gives only two.
        SlsManager.checkSlsToken();
        assertEquals(2, server.backend.await("/confme/sls", 3, 500).size());
    }
}
