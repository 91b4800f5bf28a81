/*
 * Checks that LogJsonFormatter.format gives a JSON line with exactly five keys: the message, tag
 * and level, the process name Base64-encoded, and the pid of the running process.
 */
package com.oplus.log.format;

import static org.junit.Assert.assertEquals;

import android.os.Process;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LogJsonFormatterTest {

    @Test
    public void lineHoldsMessageTagLevelEncodedProcessNameAndPid() throws Exception {
        JSONObject line = new JSONObject(new LogJsonFormatter().format("Tag", "hello", (byte) 3));
        // Exactly five keys, so any extra field on the line fails the test.
        assertEquals(5, line.length());
        assertEquals("hello", line.getString("m"));
        assertEquals("Tag", line.getString("t"));
        assertEquals(3, line.getInt("l"));
        // p must be the UTF-8 process name in Base64 that decodes with NO_WRAP.
        assertEquals("com.colorwood.jymk", new String(Base64.decode(line.getString("p"), Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals(Process.myPid(), line.getInt("pid"));
    }
}
