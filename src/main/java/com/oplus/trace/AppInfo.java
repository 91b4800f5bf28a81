/*
 * Holds an app's package name, version name, display name, flag and level. Instances come from the
 * Builder or the shared EMPTY value, and the three name fields can still be changed afterwards
 * through their setters.
 */
package com.oplus.trace;

public class AppInfo {

    /**
     * Shared instance with empty-string names and zero flag and level. AppInfo does not override
     * equals, so TraceContext's EMPTY.equals check only matches this exact object.
     */
    public static final AppInfo EMPTY = new AppInfo();

    private String packageName = "";
    private String versionName = "";
    private String appName = "";
    private int flag;
    private int level;

    private AppInfo() {}

    /**
     * Builder string fields default to null rather than "", so any name not set on the builder is
     * null here. The Builder has no setters for flag or level, so both always come out as 0.
     */
    private AppInfo(final Builder builder) {
        this.flag = builder.flag;
        this.packageName = builder.packageName;
        this.versionName = builder.versionName;
        this.appName = builder.appName;
        this.level = builder.level;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getLevel() {
        return level;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getFlag() {
        return flag;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public static class Builder {
        private int flag = 0;
        private String packageName;
        private String versionName;
        private String appName;
        private int level;

        public Builder() {
        }

        public Builder setVersionName(final String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setAppName(final String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setPackageName(final String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AppInfo build() {
            return new AppInfo(this);
        }
    }
}
