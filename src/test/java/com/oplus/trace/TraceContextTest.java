/*
 * Checks how TraceContext.getOrCreate fills a context's AppInfo. For the running app the values
 * come from the package manager, and for a package it doesn't know the result is the shared
 * AppInfo.EMPTY. A caller-supplied AppInfo is kept as the same instance, with its own values
 * unchanged and the unset ones filled in. It also checks that a created context is found again by
 * its key.
 */
package com.oplus.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraceContextTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoComesFromThePackageManagerOrIsEmptyForAnUnknownPackage() {
        TraceContext installed = TraceContext.getOrCreate("installed", app, null);
        assertSame(installed, TraceContext.getByKey("installed"));
        AppInfo info = installed.getConfig();
        assertEquals("com.colorwood.jymk", info.getPackageName());
        assertEquals("1.0", info.getVersionName());
        assertEquals("jymk", info.getAppName());

        // Only the reported package name changes; the wrapper still reaches the real package
        // manager, which has no such package.
        ContextWrapper unknown = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.absent";
            }
        };
        // assertSame: the unknown package gets the shared EMPTY constant, not a new empty object.
        assertSame(AppInfo.EMPTY, TraceContext.getOrCreate("absent", unknown, null).getConfig());
    }

    @Test
    public void callersAppInfoKeepsItsValuesAndGetsTheMissingOnes() {
        AppInfo mine = new AppInfo.Builder().setAppName("Mine").build();
        AppInfo info = TraceContext.getOrCreate("caller", app, mine).getConfig();
        // The caller's object itself is filled, so its own reference now shows the package name
        // and version it lacked.
        assertSame(mine, info);
        assertEquals("Mine", info.getAppName());
        assertEquals("com.colorwood.jymk", info.getPackageName());
        assertEquals("1.0", info.getVersionName());
    }
}
