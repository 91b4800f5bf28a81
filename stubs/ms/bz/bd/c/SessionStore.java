/*
 * Stand-in for the security SDK's native session store (its native library, which can't be had):
 * the session handle the core hands out for each registered app id, new ones after a reset.
 */
package ms.bz.bd.c;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SessionStore {
    private static final SessionStore INSTANCE = new SessionStore();
    private final Map<String, Long> handles = new HashMap<>();
    private long next = 1;

    public static SessionStore get(Context context) {
        return INSTANCE;
    }

    /** The session handle of appId. */
    public synchronized long handle(String appId) {
        return handles.computeIfAbsent(appId, id -> next++);
    }

    public synchronized void reset() {
        handles.clear();
    }
}
