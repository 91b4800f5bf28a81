/*
 * Checks that MemoryPrefs keeps a long and a string under one key, the later put replacing the
 * earlier, and that getLong gives its default for a stored value that is not a long.
 */
package com.oplus.memory.pref;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryPrefsTest {

    @Test
    public void keepsValuesAndABadLongGivesTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        MemoryPrefs.putLong(app, "exit", 120000L);
        assertEquals(120000L, MemoryPrefs.getLong(app, "exit", 0L));
        MemoryPrefs.putString(app, "exit", "12x");
        assertEquals("12x", MemoryPrefs.getString(app, "exit", ""));
        // "12x" does not parse as a long, so getLong returns the passed default 7 instead of
        // throwing.
        assertEquals(7L, MemoryPrefs.getLong(app, "exit", 7L));
    }
}
