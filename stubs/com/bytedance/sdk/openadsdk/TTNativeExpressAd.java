/*
 * Stand-in for the CSJ SDK's express (template) ad, which can't be had (the members the project
 * calls are in TTAd).
 */
package com.bytedance.sdk.openadsdk;

public interface TTNativeExpressAd extends TTAd {
}
