/*
 * Stand-in for the device-registration library's options builder (a registration service, which
 * can't be had).
 */
package com.bytedance.bdinstall;

import android.content.Context;

import ms.bz.bd.c.InstallEventHandler;
import ms.bz.bd.c.InstallLogger;
import ms.bz.bd.c.InstallParamProvider;

public final class InstallOptionsBuilder {
    private final InstallOptions options = new InstallOptions();

    public InstallOptionsBuilder setAppId(int appId) {
        options.appId = appId;
        return this;
    }

    public InstallOptionsBuilder setChannel(String channel) {
        options.channel = channel;
        return this;
    }

    public InstallOptionsBuilder setContext(Context context) {
        options.context = context;
        return this;
    }

    public InstallOptionsBuilder setPackageName(String packageName) {
        options.packageName = packageName;
        return this;
    }

    public InstallOptionsBuilder setParamProvider(InstallParamProvider paramProvider) {
        options.paramProvider = paramProvider;
        return this;
    }

    public InstallOptionsBuilder setEventHandler(InstallEventHandler eventHandler) {
        options.eventHandler = eventHandler;
        return this;
    }

    public InstallOptionsBuilder setCallback(Object callback) {
        options.callback = callback;
        return this;
    }

    public InstallOptionsBuilder setLogger(InstallLogger logger) {
        options.logger = logger;
        return this;
    }

    public InstallOptions build() {
        return options;
    }
}
