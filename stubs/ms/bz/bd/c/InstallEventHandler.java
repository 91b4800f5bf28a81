/*
 * Stand-in for the security SDK's device-registration event handler (part of its native library, which
 * can't be had): handed to device registration, which calls nothing on it.
 */
package ms.bz.bd.c;

public final class InstallEventHandler {
}
