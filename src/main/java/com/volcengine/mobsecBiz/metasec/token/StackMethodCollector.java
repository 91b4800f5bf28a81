/*
 * Dispatcher handler that reads the throwable held by CallStackProvider and returns the methods
 * found for three of its frames, or null when there is no throwable or fewer than four frames.
 */
package com.volcengine.mobsecBiz.metasec.token;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import ms.bz.bd.c.CallStackProvider;
import ms.bz.bd.c.Dispatcher;

final class StackMethodCollector extends Dispatcher.Handler {
    // Collects the declared methods named by stack frames 1 to 3 of the captured throwable.
    @Override
    protected final Object handle(long handle, String param, Object extra) throws Throwable {
        Throwable throwable = CallStackProvider.getInstance().getThrowable();
        if (throwable == null) {
            return null;
        }
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        if (stackTrace.length < 4) {
            return null;
        }
        ArrayList methods = new ArrayList();
        // Frame 0 is skipped, and the length check keeps indices 1 to 3 in range. Class.forName
        // throws for a class this loader cannot find, which ends the whole call with no partial
        // list.
        int i = 1;
        while (i < 4) {
            StackTraceElement stackTraceElement = stackTrace[i];
            if (stackTraceElement != null && !TextUtils.isEmpty(stackTraceElement.getClassName())) {
                Class<?> cls = Class.forName(stackTrace[i].getClassName());
                methods.addAll(CallStackProvider.getInstance().findMethods(cls, stackTrace[i].getMethodName()));
            }
            i++;
        }
        return methods;
    }
}
