/*
 * Stand-in for the Kuaishou SDK's reason an ad was not shown, which can't be had: the winner's
 * price.
 */
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {

    public int winEcpm;
}
