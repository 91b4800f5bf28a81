/*
 * Stand-in for the security SDK's device-id listener registry (part of its native library, which
 * can't be had): the listeners device registration tells its ids.
 */
package ms.bz.bd.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InstallListenerRegistry {
    private static final InstallListenerRegistry INSTANCE = new InstallListenerRegistry();
    private final List<InstallListener> listeners = new CopyOnWriteArrayList<>();

    public static InstallListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void addListener(InstallListener listener) {
        listeners.add(listener);
    }

    public List<InstallListener> getListeners() {
        return listeners;
    }
}
