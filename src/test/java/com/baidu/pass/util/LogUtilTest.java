/*
 * Checks through Robolectric's log shadow that LogUtil writes nothing while its static debug flag
 * is false, and that error joins its non-null parts with '|' once the flag is set.
 */
package com.baidu.pass.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void logsOnlyWhenDebugIsOn() {
        LogUtil.info("pass", "off");
        assertEquals(0, ShadowLog.getLogsForTag("pass").size());
        LogUtil.debug = true;
        LogUtil.error("pass", "a", null, 3);
        assertEquals("a|3", ShadowLog.getLogsForTag("pass").get(0).msg);
        // The flag is static, so it is turned off again for later tests in the same JVM.
        LogUtil.debug = false;
    }
}
