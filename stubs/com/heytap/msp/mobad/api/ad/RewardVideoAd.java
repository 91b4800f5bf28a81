/*
 * Stand-in for the HeyTap SDK's reward video ad, which can't be had (the project only reads its
 * private fields).
 */
package com.heytap.msp.mobad.api.ad;

public class RewardVideoAd {
}
