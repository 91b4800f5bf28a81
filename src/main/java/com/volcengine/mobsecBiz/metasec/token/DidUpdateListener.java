/*
 * Forwards non-empty device and install identifiers to MetaSecCore.notifyDidUpdate, both when they
 * change and when they are first loaded.
 */
package com.volcengine.mobsecBiz.metasec.token;

import android.text.TextUtils;

import ms.bz.bd.c.InstallListener;

final class DidUpdateListener implements InstallListener {
    @Override
    public final void onDeviceIdChanged(boolean changed, String oldDeviceId, String deviceId, String oldInstallId, String installId, String oldExtra, String extra) {
        // The change flag, old values and extra are ignored; only the new pair is passed on.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(installId)) {
            return;
        }
        MetaSecCore.notifyDidUpdate(deviceId, installId);
    }

    @Override
    public final void onDeviceIdLoaded(String deviceId, String installId, String extra) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(installId)) {
            return;
        }
        MetaSecCore.notifyDidUpdate(deviceId, installId);
    }
}
