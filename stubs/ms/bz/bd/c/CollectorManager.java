/*
 * Stand-in for the security SDK's native data collectors (its native library, which can't be had):
 * started once a config is registered, it collects nothing here.
 */
package ms.bz.bd.c;

import android.content.Context;

public final class CollectorManager {
    private static final CollectorManager INSTANCE = new CollectorManager();

    public static CollectorManager getInstance(Context context) {
        return INSTANCE;
    }

    public void start() {
    }
}
