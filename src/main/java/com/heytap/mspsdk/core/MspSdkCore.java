package com.heytap.mspsdk.core;

import android.content.Context;

/**
 * Holds the app's context, set when the app starts the SDK.
 */
public class MspSdkCore {

    private static final MspSdkCore INSTANCE = new MspSdkCore();

    /**
     * volatile, so a context set by init is seen by other threads.
     */
    private volatile Context context;

    public static MspSdkCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so a passed Activity is not retained. A null
        // context throws here.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
