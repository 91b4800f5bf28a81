/*
 * Stand-in for the security SDK's callback registry (part of its native library, which can't be
 * had): the Java handler for each code the native core calls back with.
 */
package ms.bz.bd.c;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Dispatcher {
    private static final Map<Integer, Handler> HANDLERS = new ConcurrentHashMap<>();

    /** Answers a call of the native core. */
    public abstract static class Handler {
        protected abstract Object handle(long handle, String param, Object extra) throws Throwable;
    }

    public static void register(int code, Handler handler) {
        HANDLERS.put(code, handler);
    }

    /** Calls the handler registered for code, as the native core does; null when there is none. */
    public static Object dispatch(int code, long handle, String param, Object extra) {
        Handler handler = HANDLERS.get(code);
        if (handler == null) {
            return null;
        }
        try {
            return handler.handle(handle, param, extra);
        } catch (Throwable e) {
            throw new RuntimeException("handler " + code + " failed", e);
        }
    }
}
