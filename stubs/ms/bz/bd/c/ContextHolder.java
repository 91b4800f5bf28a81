/*
 * Stand-in for the security SDK's native-side context holder (part of its native library, which
 * can't be had): it holds the app context the SDK was started with.
 */
package ms.bz.bd.c;

import android.content.Context;

public final class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    private volatile Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
