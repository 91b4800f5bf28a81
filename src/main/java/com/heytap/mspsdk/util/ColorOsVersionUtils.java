/*
 * Reads the OS version from the platform build class and caches it in a volatile static, where -1
 * means not read yet. The version check turns any failure of that read into false.
 */
package com.heytap.mspsdk.util;

import com.heytap.mspsdk.log.MspLog;
import com.oplus.os.OplusBuild;

/**
 * @Description colorOs版本相関的工具类
 */
public class ColorOsVersionUtils {
    private static volatile int cachedOsVersion = -1;

    public static int getOplusOsVersion() {
        if(cachedOsVersion != -1) return cachedOsVersion;
        cachedOsVersion = OplusBuild.getOplusOSVERSION();
        MspLog.e("ColorOSVersionUtils","oplus ver:" + cachedOsVersion);
        return cachedOsVersion;
    }


    public static boolean isOplusOs14OrLater(){
        try {
            // Catching Throwable also covers the build class being absent at runtime, which would
            // raise an Error rather than an Exception.
            return 34 <= getOplusOsVersion();
        } catch (Throwable e) {
            //ignore
        }

        return false;
    }
}
