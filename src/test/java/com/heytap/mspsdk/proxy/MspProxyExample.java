/*
 * Runs the MSP proxy under Robolectric and prints what it gives. After SDK init, calls on a
 * proxied Account module go through HostApp as the IPC caller, and BridgeBundleUtils adds a common
 * bundle to a provider client's data.
 */
package com.heytap.mspsdk.proxy;

import android.os.Bundle;

import com.heytap.mspsdk.core.HostConfig;
import com.heytap.mspsdk.core.MspSdkCore;
import com.heytap.mspsdk.util.BridgeBundleUtils;
import com.opos.process.bridge.client.BaseProviderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start of the MSP proxy: one call on a host module through the SDK's chain, and a client's common bundle. */
@RunWith(RobolectricTestRunner.class)
public class MspProxyExample {

    @Test
    public void run() {
        MspSdkCore.getInstance().init(RuntimeEnvironment.getApplication());
        System.out.println("installed packages: " + HostApp.INSTALLED + ", host: " + HostApp.PACKAGE);
        // The resolver ignores config and key and gives every module a new HostApp. HostApp
        // answers points() with null, so that call prints the long default of 0.
        HostApp.Account account = ModuleProxy.create(HostApp.Account.class, new HostConfig(HostApp.PACKAGE), (config, key) -> new HostApp());
        System.out.println("Account.name(\"42\") = " + account.name("42"));
        System.out.println("Account.points() with no answer = " + account.points());

        BaseProviderClient client = new BaseProviderClient();
        client.getData().putString("msp_sdk_kit_name", "account");
        // The kit name put into the client data above is copied into this common bundle.
        Bundle common = BridgeBundleUtils.attachCommonBundle(client, null).getBundle("msp_sdk_common_bundle");
        for (String key : common.keySet()) {
            System.out.println("common bundle: " + key + " = " + common.get(key));
        }
    }
}
