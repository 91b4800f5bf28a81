/*
 * Stand-in for the device-registration library (a registration service, which can't be had): once
 * initialised and started, it registers the device once per process, giving it fresh random ids in
 * place of the service, and tells the security SDK's InstallListeners those ids.
 */
package com.bytedance.bdinstall;

import java.util.concurrent.ThreadLocalRandom;

import ms.bz.bd.c.InstallListener;
import ms.bz.bd.c.InstallListenerRegistry;
import ms.bz.bd.c.InstallNetworkClient;

public final class InstallManager {
    private static InstallOptions options;
    private static InstallNetworkClient networkClient;
    private static volatile InstallInfo installInfo;

    public static synchronized void init(InstallOptions installOptions) {
        options = installOptions;
    }

    public static synchronized void setNetworkClient(InstallNetworkClient client) {
        networkClient = client;
    }

    public static synchronized void start() {
        if (options == null || installInfo != null) {
            return;
        }
        installInfo = new InstallInfo(newId(), newId());
        for (InstallListener listener : InstallListenerRegistry.getInstance().getListeners()) {
            listener.onDeviceIdLoaded(installInfo.getDeviceId(), installInfo.getInstallId(), null);
        }
    }

    public static InstallInfo getInstallInfo() {
        return installInfo;
    }

    private static String newId() {
        return String.valueOf(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
    }
}
