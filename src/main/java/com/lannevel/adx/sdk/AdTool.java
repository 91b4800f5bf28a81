package com.lannevel.adx.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.lannevel.adx.sdk.base.AesParser;
import com.lannevel.adx.sdk.base.ConfmeInterface;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.base.HttpCallback;
import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.sls.SlsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad exchange SDK's entry point: the app's context, the slot config (through getAdxManager) and
 * the SLS log producer's credentials.
 */
public final class AdTool {

    private static final AdTool INSTANCE = new AdTool();
    /**
     * volatile, so a time written by the request callback is seen by other threads.
     */
    private static volatile long lastLoadAdSlotConfigTime = 0;

    private final LiquidAdManager adxManager = new LiquidAdManager();
    /**
     * Package-private. refreshSLSToken resets its security token when new credentials arrive.
     */
    final LogProducerConfig slsConfig = new LogProducerConfig();
    private volatile Context context;

    public static AdTool getAdTool() {
        return INSTANCE;
    }

    /** Starts the SDK with the app's context: loads the slot config and fetches the SLS credentials. */
    public void init(Context context) {
        // Keeps the application context, so no Activity is retained. A null context throws here.
        this.context = context.getApplicationContext();
        // Both calls below read context, so it must be set first.
        loadAdSlotConfig();
        refreshSLSToken(this.context);
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        // Throws NullPointerException if called before init has set context.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public LiquidAdManager getAdxManager() {
        return adxManager;
    }

    /** When the slot config last arrived, in ms; 0 before it ever did. */
    public static long getLastLoadAdSlotConfigTime() {
        return lastLoadAdSlotConfigTime;
    }

    /** Asks the server for the slot config; the manager answers from it once it arrives. */
    public void loadAdSlotConfig() {
        // A JSONException while building the body is only printed, and no request is sent.
        try {
            JSONObject param = new JSONObject()
                    .put("pkg", context.getPackageName())
                    .put("device_id", GlobalConfig.getDeviceId(context));
            ConfmeInterface confmeInterface = (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
            confmeInterface.getAdSlotConfig(HttpHelper.dataBody(param)).enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only code 1 replaces the config. optInt gives 0 when code is missing, so
                        // the old config stays.
                        if (json.optInt("code") == 1) {
                            adxManager.setAdSetting(AesParser.decrypt(json.optString("data")));
                            // The time is set after setAdSetting, so a failed decrypt or parse
                            // leaves it unchanged.
                            lastLoadAdSlotConfigTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed request keeps the current config, and nothing here retries it.
                @Override
                public void OnFailed(int code, String message) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Fetches new SLS credentials and hands them to the log producer. */
    public void refreshSLSToken(Context context) {
        SlsManager.requestSlsConfig(context, slsConfig::resetSecurityToken);
    }
}
