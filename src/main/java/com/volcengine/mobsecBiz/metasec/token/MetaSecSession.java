package com.volcengine.mobsecBiz.metasec.token;

import android.content.Context;
import android.text.TextUtils;

import com.volcengine.mobsecBiz.metasec.ml.Reporter;

/** A registered app's session with the native core; it reports with the ids of the app's config. */
public final class MetaSecSession {
    private final Reporter reporter;

    MetaSecSession(MetaSecConfig config, Context context, long handle) {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to fallbackAppId.
        reporter = new Reporter(TextUtils.isEmpty(config.appId) ? config.fallbackAppId : config.appId);
        // The ids are read once here, so later changes to the config never reach the reporter.
        reporter.setDeviceId(config.deviceId);
        reporter.setInstallId(config.installId);
    }

    public void report(String event) {
        reporter.report(event);
    }
}
