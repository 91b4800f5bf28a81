/*
 * Stand-in for the security SDK's native background work (its native library, which can't be had):
 * started by MetaSecCore, it does nothing here.
 */
package ms.bz.bd.c;

public final class BackgroundTasks {

    public static void start() {
    }
}
