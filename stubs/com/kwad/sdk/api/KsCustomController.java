/*
 * Stand-in for the Kuaishou SDK's privacy controller, which can't be had: the app says what the SDK
 * may see.
 */
package com.kwad.sdk.api;

import java.util.List;

public abstract class KsCustomController {

    public abstract List<String> getInstalledPackages();
}
