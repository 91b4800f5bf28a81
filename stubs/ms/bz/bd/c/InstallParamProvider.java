/*
 * Stand-in for the security SDK's device-registration parameter provider (part of its native library, which
 * can't be had): handed to device registration, which calls nothing on it.
 */
package ms.bz.bd.c;

public final class InstallParamProvider {
}
