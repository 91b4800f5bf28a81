/*
 * Stand-in for the CSJ SDK's listener of the apps its ads download, which can't be had: the SDK
 * tells the listeners registered with its ad manager of each finished download (the stand-in's
 * ads download nothing, so only a test plays that part).
 */
package com.bytedance.sdk.openadsdk;

public interface TTDownloadListener {

    void onDownloadFinished(String packageName, String appName, String fileName);
}
