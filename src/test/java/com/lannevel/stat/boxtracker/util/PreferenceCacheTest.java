/*
 * Checks that PreferenceCache reads the SharedPreferences file named after the package and returns
 * an empty string for a key that is not there.
 */
package com.lannevel.stat.boxtracker.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceCacheTest {

    @Test
    public void readsThePackageNamedFileAndEmptyWhenMissing() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the cache instance is
        // obtained.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("uid", "42").commit();
        PreferenceCache cache = PreferenceCache.getInstance(context);
        assertEquals("42", cache.getString("uid"));
        assertEquals("", cache.getString("missing"));
    }
}
