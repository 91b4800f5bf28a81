/*
 * Dispatcher handler that returns the path of the app's own package file, using sourceDir, or
 * publicSourceDir when sourceDir is null.
 */
package com.volcengine.mobsecBiz.metasec.token;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import ms.bz.bd.c.ContextHolder;
import ms.bz.bd.c.Dispatcher;

final class SourceDirProvider extends Dispatcher.Handler {
    @Override
    public final Object handle(long handle, String param, Object extra) throws Throwable {
        Context context = ContextHolder.getInstance().getContext();
        // With no stored context this throws NullPointerException, and a failed lookup throws
        // NameNotFoundException; both propagate out of handle.
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        String sourceDir = applicationInfo.sourceDir;
        return sourceDir == null ? applicationInfo.publicSourceDir : sourceDir;
    }
}
