/*
 * Stand-in for the security SDK's build info (part of its native library, which can't be had):
 * the version it tells the core is this stand-in's.
 */
package ms.bz.bd.c;

public final class SdkInfo {

    public static String getVersion() {
        return "stand-in";
    }
}
