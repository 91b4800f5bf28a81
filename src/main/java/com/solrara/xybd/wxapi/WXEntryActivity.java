/*
 * Receives the result WeChat sends back after a login or share request. onCreate hands the
 * launching intent to the WeChat API from WxUtils, which calls onReq or onResp on the anonymous
 * handler. onResp reports every response, broadcasts a login code or shows a share toast on
 * success, and finishes in each branch. The static Constants.mWXFrom is shared with other code: it
 * is read into the status event and reset in onDestroy.
 */
package com.solrara.xybd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appbox.baseutils.LogUtil;
import com.colorwood.jymk.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.cocos2dx.javascript.box.utils.WxUtils;

public class WXEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("WXTest",">>>> WXEntryActivity = ");
        // Android requires window features to be requested before setContentView, or that call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_entry_activity);
        //统计日志
        MultiProcessBoxTracker.onEvent("wx_login_page",null);
        WxUtils wxUtils = new WxUtils(this);
        // handleIntent reads the request or response carried by the launching intent and
        // dispatches it to this handler; no callback runs without it.
        wxUtils.getApi().handleIntent(getIntent(), new IWXAPIEventHandler(){

            @Override
            public void onReq(BaseReq baseReq) {
                //统计日志
                MultiProcessBoxTracker.onEvent("wx_login_on_req",null);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                LogUtil.log("WXTest", "baseResp code = " +baseResp.errCode);
                LogUtil.log("WXTest", "baseResp errStr = " +baseResp.errStr);
                LogUtil.log("WXTest", "baseResp type = " +baseResp.getType());
                //统计日志
                Map data = new HashMap();
                // errCode and type are appended to "" so that every value in the raw map is a
                // String.
                data.put("errCode", baseResp.errCode +"");
                data.put("mWXFrom", Constants.mWXFrom);
                data.put("errStr", baseResp.errStr);
                data.put("type", baseResp.getType() +"");
                MultiProcessBoxTracker.onEvent("wx_login_status",data);

                if(baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // type 2 is a share response, anything else is handled as a login response
                    if(baseResp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        // Any successful response that is not a share is cast to SendAuth.Resp to
                        // read its auth code.
                        String code = ((SendAuth.Resp)baseResp).code;
                        LogUtil.log("WXTest", ">>>> code received = " +(code != null));
                        // Receivers registered with LocalBroadcastManager for action wx_login get
                        // the code, which may be null, in the "code" extra; the broadcast stays
                        // inside this app's process.
                        Intent intent = new Intent("wx_login");
                        intent.putExtra("code",code);
                        LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
                        finish();
                    } else {
                        finish();
                        Toast.makeText(WXEntryActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    finish();
                }

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared marker once this screen is gone, so a later status event does not
        // carry this session's value.
        Constants.mWXFrom = "";
    }
}
