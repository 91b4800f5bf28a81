/*
 * After MspSdkCore init, checks that BridgeBundleUtils.attachCommonBundle writes a nested common
 * bundle into the client's data. That bundle holds the SDK version, the calling package, the kit
 * name copied from the client data, and an empty IPC timing bundle.
 */
package com.heytap.mspsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.heytap.mspsdk.core.MspSdkCore;
import com.opos.process.bridge.client.BaseServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeBundleUtilsTest {

    @Test
    public void attachesTheCommonBundleToTheClientsData() {
        MspSdkCore.getInstance().init(RuntimeEnvironment.getApplication());
        BaseServiceClient client = new BaseServiceClient();
        // The common bundle takes its kit name from this entry in the client data.
        client.getData().putString("msp_sdk_kit_name", "account");

        Bundle bundle = BridgeBundleUtils.attachCommonBundle(client, null);

        // The returned bundle is the client's data bundle itself, not a copy, so the common bundle
        // is attached in place.
        assertSame(client.getData(), bundle);
        Bundle common = bundle.getBundle("msp_sdk_common_bundle");
        assertEquals(2000112, common.getInt("msp_sdk_version_code"));
        assertEquals("2.0.1.12", common.getString("msp_sdk_verison_name"));
        assertEquals("com.colorwood.jymk", common.getString("msp_sdk_calling_pkg"));
        assertEquals("account", common.getString("msp_sdk_kit_name"));
        assertTrue(common.getBundle("msp_sdk_ipc_time_recorder_bundle").isEmpty());
    }
}
