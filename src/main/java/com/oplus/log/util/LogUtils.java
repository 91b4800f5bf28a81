package com.oplus.log.util;

import android.app.Application;
import android.os.Build;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LogUtils {

    /** This process's name, such as "com.example" or "com.example:push"; "" if it can't be read. */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28 (Android 9).
            return Application.getProcessName();
        }
        // Before Android 9 the name is the first, NUL-ended, item of the process's command line.
        try (InputStream in = new FileInputStream("/proc/self/cmdline")) {
            // Names longer than 256 bytes are cut at 256.
            byte[] buffer = new byte[256];
            // read returns -1 at the end of the stream, and max turns that into an empty name.
            int length = Math.max(in.read(buffer), 0);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The form a log line carries a name in: Base64 of its UTF-8 bytes, on one line. */
    public static String encode(String value) {
        // For example, "ab" encodes to "YWI=". NO_WRAP leaves out the trailing newline.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
