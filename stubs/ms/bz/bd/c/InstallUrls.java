/*
 * Stand-in for the security SDK's device-registration addresses (part of its native library, which
 * can't be had): the register url and the alert-check path.
 */
package ms.bz.bd.c;

public final class InstallUrls {
    final String registerUrl;
    final String alertCheckPath;

    public InstallUrls(String registerUrl, String alertCheckPath) {
        this.registerUrl = registerUrl;
        this.alertCheckPath = alertCheckPath;
    }
}
