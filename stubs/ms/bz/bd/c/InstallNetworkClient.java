/*
 * Stand-in for the security SDK's device-registration network client (part of its native library,
 * which can't be had): it keeps the addresses; the registration service is not reached here.
 */
package ms.bz.bd.c;

public final class InstallNetworkClient {
    final InstallUrls urls;

    public InstallNetworkClient(InstallUrls urls) {
        this.urls = urls;
    }
}
