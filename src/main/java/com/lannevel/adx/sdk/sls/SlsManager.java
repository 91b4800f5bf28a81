/*
 * Keeps the static state for the log service token and fetches its settings from the config
 * endpoint. requestSlsConfig sends an encrypted request and decrypts the reply. It stores the
 * server time and token lifetime in the shared fields, passes the access key pair and token to the
 * callback, and caches the decrypted config in shared preferences. Failures retry by calling
 * requestSlsConfig again, capped by configRetryCount. checkSlsToken reads the same fields to
 * decide whether AdTool must refresh the token, and reportSlsError refreshes at most every five
 * minutes and sends one encrypted error report on its tenth call.
 */
package com.lannevel.adx.sdk.sls;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerResult;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.AesParser;
import com.lannevel.adx.sdk.base.ConfmeInterface;
import com.lannevel.adx.sdk.base.HttpCallback;
import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class SlsManager {

    /**
     * Token lifetime in seconds from the last config reply, which checkSlsToken adds to
     * serverTime. Both stay 0 until a reply arrives, and 0 + 0 is always behind the clock, so the
     * token counts as expired.
     */
    public static long tokenExpireSeconds = 0;
    public static long serverTime = 0;
    /**
     * Set when checkSlsToken starts a refresh and cleared there when a later check finds the token
     * valid, so repeated checks while the token is expired start one refresh.
     */
    public static boolean tokenRefreshing = false;
    /**
     * True while a config request is in flight. Both response callbacks clear it before retrying,
     * so the retry is not blocked.
     */
    public static boolean configRequesting = false;
    /**
     * False when a freshly received token already counts as expired by the device clock. The value
     * is sent with error reports.
     */
    public static boolean systemTimeOk = true;
    /**
     * Counts reportSlsError calls up to the tenth, which sends the report. After that
     * errorReporting stays true, so counting and reporting stop there.
     */
    private static int errorReportCount = 0;
    private static volatile boolean errorReporting = false;
    public static String logTag = "sls_tag";
    /**
     * Requests started since the last successful callback. Once it exceeds 5 the request is
     * skipped, so at most six attempts (counts 1 to 6) run before a reset.
     */
    private static int configRetryCount = 0;
    /**
     * Millisecond time of the last refresh started by reportSlsError. It starts at 0, so the first
     * error refreshes at once.
     */
    private static long lastTokenRefreshTime = 0;

    // refresh token
    public static void checkSlsToken() {
        // Expiry as epoch seconds: serverTime 1000 plus tokenExpireSeconds 3600 gives 4600, which
        // counts as expired once the device clock passes 4600 seconds.
        long accessTime = serverTime + tokenExpireSeconds;
        boolean needUpdate = isExpired(accessTime);
        if (needUpdate) {
            if (tokenRefreshing) return;
            tokenRefreshing = true;
            AdTool.getAdTool().refreshSLSToken(AdTool.getAdTool().getContext());
        } else {
            tokenRefreshing = false;
        }
    }

    // check token timestamp
    public static boolean isExpired(long timestamp) {
        // Expects epoch seconds, because the clock is divided down to seconds. A timestamp equal
        // to the current second is not yet expired.
        return timestamp < (System.currentTimeMillis() / 1000);
    }

    public static void requestSlsConfig(final Context context, SlsConfigCallback callback) {
        try {
            // Past the cap the call returns without a request or a callback, so a caller waiting
            // on the callback hears nothing.
            if (configRetryCount > 5) {
                return;
            }
            // A call made while a request is in flight is dropped, and its callback is never
            // invoked.
            if (!configRequesting) {
                configRequesting = true;
                configRetryCount++;
                JSONObject jsonObject = new JSONObject();
                JSONObject param = new JSONObject();
                param.put("sls_type", "own");
                // Only the encrypted parameter JSON is sent, wrapped under "data".
                jsonObject.put("data", AesParser.encrypt(param.toString()));
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
                ConfmeInterface confmeInterface = (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
                confmeInterface.getSlsConfme(body).enqueue(new HttpCallback() {
                    @Override
                    public void OnSucceed(String response) {
                        try {
                            // Cleared first so the retries below can start a new request.
                            configRequesting = false;
                            JSONObject json = new JSONObject(response);
                            int code = json.optInt("code");
                            // Any code other than 1, and any exception while parsing, decrypting
                            // or running the callback, retries through requestSlsConfig, subject
                            // to the retry cap.
                            if (code == 1) {
                                // get sls config info
                                String dataString = AesParser.decrypt(json.optString("data"));
                                JSONObject slsConfig = new JSONObject(dataString);
                                String key_id = slsConfig.optString("access_key_id");
                                String key_secret = slsConfig.optString("access_key_secret");
                                String sls_token = slsConfig.optString("token");
                                // Stored before the callback runs, so checkSlsToken sees the new
                                // values right away.
                                serverTime = slsConfig.optLong("current_time");
                                tokenExpireSeconds = slsConfig.optLong("token_expire_time");
                                // check token timestamp
                                boolean tokenExpired = isExpired(serverTime + tokenExpireSeconds);
                                if (tokenExpired) {
                                    systemTimeOk = false;
                                } else {
                                    systemTimeOk = true;
                                }
                                // The retry count resets only when a callback is present. With a
                                // null callback, successes keep counting toward the cap.
                                if (callback != null) {
                                    configRetryCount = 0;
                                    callback.slsConfigCallback(key_id, key_secret, sls_token);
                                }
                                // Cached after the callback returns. If the callback throws, the
                                // catch retries and this write is skipped.
                                SharedPreferencesHelper.getInstance(context).putString("report_sdk_sls_config", dataString);
                            } else {
                                requestSlsConfig(context, callback);
                            }
                        } catch (Exception e) {
                            requestSlsConfig(context, callback);
                        }
                    }

                    @Override
                    public void OnFailed(int code, String message) {
                        configRequesting = false;
                        // A network failure retries at once, with no delay, until the cap is
                        // reached.
                        requestSlsConfig(context, callback);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportSlsError(LogProducerResult resultCode, String reqId, String errorMessage) {
        try {
            long time = System.currentTimeMillis();
            // Token refresh is limited to once per 300000 ms (five minutes), and it still runs
            // after reporting has stopped.
            if (time - lastTokenRefreshTime >= 5 * 60 * 1000) {
                lastTokenRefreshTime = time;
                AdTool.getAdTool().refreshSLSToken(AdTool.getAdTool().getContext());
            }
            // The first nine calls only count. The tenth (count 10) builds and sends the report.
            if (errorReporting) return;
            errorReportCount++;

            if (errorReportCount < 10) return;
            // Set before sending and never cleared in this class, so at most one report is sent.
            errorReporting = true;
            JSONObject jsonObject = new JSONObject();
            JSONObject param = new JSONObject();
            param.put("sls_type", "own");
            param.put("errorMessage", errorMessage);
            param.put("resultCode", resultCode);
            param.put("reqId", reqId);
            param.put("error_time", System.currentTimeMillis());
            param.put("isSystemTimeOk", systemTimeOk);
            jsonObject.put("data", AesParser.encrypt(param.toString()));
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
            ConfmeInterface confmeInterface = (ConfmeInterface) HttpHelper.getInstance().getHttpInterface("confme");
            // The outcome is ignored, since both callbacks are empty.
            confmeInterface.getSlsErrorReport(body).enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String data) {
                }

                @Override
                public void OnFailed(int errorCode, String message) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the access key id, key secret and token from a successful reply. optString yields
     * an empty string for any field missing from the reply.
     */
    public interface SlsConfigCallback {
        void slsConfigCallback(String key_id, String key_secret, String sls_token);
    }

}
