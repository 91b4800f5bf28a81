/*
 * Stand-in for the CSJ SDK's reward video ad, which can't be had (the members the project calls are
 * in TTAd).
 */
package com.bytedance.sdk.openadsdk;

public interface TTRewardVideoAd extends TTAd {
}
