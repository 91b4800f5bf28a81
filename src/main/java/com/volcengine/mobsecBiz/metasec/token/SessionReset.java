/*
 * Dispatcher handler that resets the SessionStore for the stored application context; it ignores
 * its arguments and returns null.
 */
package com.volcengine.mobsecBiz.metasec.token;

import ms.bz.bd.c.ContextHolder;
import ms.bz.bd.c.Dispatcher;
import ms.bz.bd.c.SessionStore;

final class SessionReset extends Dispatcher.Handler {
    @Override
    public final Object handle(long handle, String param, Object extra) throws Throwable {
        SessionStore.get(ContextHolder.getInstance().getContext()).reset();
        return null;
    }
}
