/*
 * Stand-in for the Baidu SDK's splash ad, which can't be had (the project only reads its private
 * fields).
 */
package com.baidu.mobads.sdk.api;

public class SplashAd {
}
