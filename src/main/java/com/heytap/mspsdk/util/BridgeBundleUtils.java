/*
 * Prepares Bundles for cross-process calls made through provider, service or activity clients.
 * getClientBundle picks the client's own data Bundle by its runtime type, or a new empty one for
 * any other object. attachCommonBundle falls back to that Bundle when none is passed in. It then
 * nests a freshly built Bundle of shared parameters inside it, using the kit name read from the
 * outer Bundle.
 */
package com.heytap.mspsdk.util;

import android.os.Bundle;

import com.heytap.mspsdk.core.MspSdkCore;
import com.opos.process.bridge.client.BaseActivityClient;
import com.opos.process.bridge.client.BaseProviderClient;
import com.opos.process.bridge.client.BaseServiceClient;

/**
 * @Description 传递bundle相关工具类
 */
public class BridgeBundleUtils {

    /**
     * The first matching branch wins. A null client fails every instanceof test and gets a new
     * empty Bundle.
     */
    public static <T> Bundle getClientBundle(T client) {
        Bundle bundle;
        if (client instanceof BaseProviderClient) {
            bundle = ((BaseProviderClient) client).getData();
        } else if (client instanceof BaseServiceClient) {
            bundle = ((BaseServiceClient) client).getData();
        } else if (client instanceof BaseActivityClient) {
            bundle = ((BaseActivityClient) client).getData();
        } else {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * 为IPC调用附加通用参数模板
     */
    public static <T> Bundle attachCommonBundle(T client, Bundle bundle) {

        if (bundle == null) {
            bundle = getClientBundle(client);
        }

        // The kit name is read from the outer Bundle at this point, so the caller must set
        // msp_sdk_kit_name beforehand, or null is stored. Calling again replaces the earlier
        // nested Bundle.
        bundle.putBundle("msp_sdk_common_bundle", buildCommonBundle(bundle.getString("msp_sdk_kit_name")));
        return bundle;
    }

    /**
     * 构建所有的实现类需要传递的通用参数bundle
     */
    private static Bundle buildCommonBundle(String kitName) {

        Bundle bundle = new Bundle();
        bundle.putInt("msp_sdk_version_code", 2000112);
        bundle.putString("msp_sdk_verison_name", "2.0.1.12");
        // Relies on the core singleton already holding a Context.
        bundle.putString("msp_sdk_calling_pkg", MspSdkCore.getInstance().getContext().getPackageName());
        bundle.putString("msp_sdk_kit_name", kitName);
        // A new empty Bundle is made on each call, so no two attaches share one recorder.
        bundle.putBundle("msp_sdk_ipc_time_recorder_bundle", new Bundle());
        return bundle;
    }
}
