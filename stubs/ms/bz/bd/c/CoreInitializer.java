/*
 * Stand-in for the security SDK's native core start-up (its native library, which can't be had):
 * there is no library to load here; the core's work is NativeBridge's stand-in.
 */
package ms.bz.bd.c;

import android.content.Context;

public final class CoreInitializer {

    public static void init(Context context, String param) {
    }
}
