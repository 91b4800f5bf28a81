/*
 * Test helper that turns a WeChat SDK request or response into the intent the SDK itself builds,
 * then starts the activity that intent names under Robolectric. Both public deliver overloads
 * write their object into a Bundle and hand it to the private deliver. That method adds the token
 * entry, sends the message through MMessageActV2 and reads the started intent back from the shadow
 * application. It then builds the registered activity with setup, which creates, starts and
 * resumes it.
 */
package com.lorleria.zqjb.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Delivers a result to an app's WXEntryActivity the way the WeChat app does, through the SDK. */
public final class WeChat {

    private WeChat() {
    }

    /**
     * Sets only errCode and code; the example passes 0 with a code for a granted login and -2 with
     * null for a cancelled one.
     */
    public static SendAuth.Resp login(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    public static ActivityController<? extends Activity> deliver(String pkg, BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return deliver(pkg, bundle);
    }

    public static ActivityController<? extends Activity> deliver(String pkg, BaseReq req) throws Exception {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return deliver(pkg, bundle);
    }

    private static ActivityController<? extends Activity> deliver(String pkg, Bundle bundle) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The token entry travels in the bundle as it does in a delivery from the WeChat app, so
        // it is added before send serializes the bundle.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = pkg;
        args.bundle = bundle;
        // Under Robolectric, starting an activity from the application only records the intent, so
        // no screen runs yet and the next line reads that intent back.
        MMessageActV2.send(app, args);
        // getNextStartedActivity returns null when send started nothing, and the next line would
        // then throw a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The screen starts only as a registered activity of the app's package, as on a device.
        intent.setClassName(app.getPackageName(), intent.getComponent().getClassName());
        // Flags 0; the lookup covers only the manifest Robolectric loaded, so an entry activity
        // the manifest lacks gives null.
        ResolveInfo registered = app.getPackageManager().resolveActivity(intent, 0);
        if (registered == null) {
            throw new ActivityNotFoundException(intent.getComponent().getClassName() + " is not registered");
        }
        // activityInfo.name is the class the manifest entry declares; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(registered.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
