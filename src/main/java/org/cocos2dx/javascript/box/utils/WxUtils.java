/*
 * Creates one WeChat API handle from the app id string resource and keeps it for getApi.
 */
package org.cocos2dx.javascript.box.utils;

import android.content.Context;

import com.colorwood.jymk.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxUtils {

    private final IWXAPI api;

    public WxUtils(Context context) {
        // The true argument asks the SDK to check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id), true);
    }

    public IWXAPI getApi() {
        return api;
    }
}
