package com.heytap.msp.ipc.bridge;

/**
 * A package that can answer an IPC call.
 */
public class PackageInfo2 extends u6cc {

    private final String packageName;

    public PackageInfo2(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return packageName;
    }
}
