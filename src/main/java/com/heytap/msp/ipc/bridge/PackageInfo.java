package com.heytap.msp.ipc.bridge;

/**
 * A package that can answer an IPC call.
 */
public class PackageInfo extends u6cc {

    private final String packageName;

    public PackageInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        // Prints just the package name, so logs show only that.
        return packageName;
    }
}
