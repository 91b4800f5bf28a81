package com.heytap.mspsdk.core;

/**
 * The host app the SDK's calls go to.
 */
public class HostConfig {

    /**
     * Final, so a HostConfig names one host for its whole life.
     */
    private final String packageName;

    public HostConfig(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
