/*
 * Dispatcher handler that returns the stored application context's package name, or an empty
 * string when no context has been stored yet.
 */
package com.volcengine.mobsecBiz.metasec.token;

import android.content.Context;

import ms.bz.bd.c.ContextHolder;
import ms.bz.bd.c.Dispatcher;

final class PackageNameProvider extends Dispatcher.Handler {
    @Override
    public final Object handle(long handle, String param, Object extra) throws Throwable {
        Context context = ContextHolder.getInstance().getContext();
        return context != null ? context.getPackageName() : "";
    }
}
