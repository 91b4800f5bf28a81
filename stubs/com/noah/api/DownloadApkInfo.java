/*
 * Stand-in for the NOAH SDK's info on an ad's app, which can't be had.
 */
package com.noah.api;

public class DownloadApkInfo {

    public String appName;
    public String versionName;
    public String iconUrl;
    public String authorName;
}
