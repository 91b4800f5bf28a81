/*
 * Stand-in for the device-registration library's options (a registration service, which can't be
 * had): what InstallOptionsBuilder was given.
 */
package com.bytedance.bdinstall;

import android.content.Context;

import ms.bz.bd.c.InstallEventHandler;
import ms.bz.bd.c.InstallLogger;
import ms.bz.bd.c.InstallParamProvider;

public final class InstallOptions {
    int appId;
    String channel;
    Context context;
    String packageName;
    InstallParamProvider paramProvider;
    InstallEventHandler eventHandler;
    Object callback;
    InstallLogger logger;
}
