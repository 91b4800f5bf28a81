package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.InstallCallbackListener;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * The mediation SDK's entry point: the app's context, the host's install listener, the networks'
 * app ids (from the ad exchange's slot config) and the per-unit statistics.
 */
public final class AdUnionTool {

    /**
     * Eager singleton: getAdTool never returns null, but getContext and getInstallListener return
     * null until init runs.
     */
    private static final AdUnionTool INSTANCE = new AdUnionTool();

    public final AdSlotManager adSlotManager = new AdSlotManager();
    /**
     * volatile, so a context set by init on one thread is seen by the other threads.
     */
    private volatile Context context;
    private volatile InstallCallbackListener installListener;

    public static AdUnionTool getAdTool() {
        return INSTANCE;
    }

    /**
     * Starts the SDK with the app and the host's listener of app download and install events;
     * from then on the current activity is followed, and the installs of apps are heard (a
     * receiver in the manifest is not told of them since Android 8). The ad exchange SDK (AdTool)
     * is started by the host before this.
     */
    public void init(Application application, InstallCallbackListener listener) {
        context = application;
        installListener = listener;
        // Each call registers again, so calling init twice registers the callbacks and the
        // receiver twice.
        application.registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
        IntentFilter installs = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries a package: URI, so without this scheme the filter matches
        // no install.
        installs.addDataScheme("package");
        application.registerReceiver(new InstalledReceiver(), installs);
    }

    public Context getContext() {
        return context;
    }

    public InstallCallbackListener getInstallListener() {
        return installListener;
    }

    /** The app's id on the network sdk ("gdt", "ks", ...), "" when the slot config has none. */
    public String getAppId(String sdk) {
        // Read from the exchange's slot config, so AdTool must be started first.
        return AdTool.getAdTool().getAdxManager().getAppId(sdk);
    }
}
