/*
 * Dispatcher handler whose handle ignores its handle, param and extra arguments and returns null.
 */
package com.volcengine.mobsecBiz.metasec.token;

import ms.bz.bd.c.Dispatcher;

final class Handler16777268 extends Dispatcher.Handler {
    @Override
    public final Object handle(long handle, String param, Object extra) throws Throwable {
        return null;
    }
}
