/*
 * Builds one JSON record per event, holding the event name, its parameters, the device id, the
 * app's package and the send time. It posts the record through the "confme" HTTP interface and
 * ignores the reply.
 */
package com.lannevel.adx.sdk.tracker;

import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.ConfmeInterface;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.base.HttpCallback;
import com.lannevel.adx.sdk.base.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Sends the ad SDKs' events to the report server. */
public final class ReportHandler {

    /**
     * The context comes from AdTool, so the device id and package name are those of the app AdTool
     * was started with.
     */
    public static void onEvent(String event, Map<String, String> params) {
        try {
            Context context = AdTool.getAdTool().getContext();
            JSONObject json = new JSONObject()
                    .put("event", event)
                    .put("params", new JSONObject(params))
                    .put("device_id", GlobalConfig.getDeviceId(context))
                    .put("pkg", context.getPackageName())
                    .put("time", System.currentTimeMillis());
            // Only JSONException is caught, so an exception from this cast or from the send call
            // reaches the tracker's caller.
            ConfmeInterface confmeInterface = (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
            // The reply is ignored either way: a failed send is not retried or logged.
            confmeInterface.report(HttpHelper.dataBody(json)).enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String response) {
                }

                @Override
                public void OnFailed(int code, String message) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
