/*
 * Stand-in for the NOAH SDK's splash reward listener, which can't be had (the project only names
 * it).
 */
package com.noah.replace;

public interface ISplashRewardListener {
}
