/*
 * Stand-in for the CSJ SDK's full-screen video ad, which can't be had (the members the project
 * calls are in TTAd).
 */
package com.bytedance.sdk.openadsdk;

public interface TTFullScreenVideoAd extends TTAd {
}
