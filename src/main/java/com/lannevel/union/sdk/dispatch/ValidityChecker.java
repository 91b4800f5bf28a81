package com.lannevel.union.sdk.dispatch;

import com.lannevel.union.sdk.ad.AdPayload;

/** Whether a full-screen ad was shown long enough to earn its reward. */
public final class ValidityChecker {

    /** True when the ad stayed on screen for its video's whole duration (any show, for an ad without one). */
    public static boolean isValidShowDuration(AdPayload adInfo, long showDuration) {
        // A show exactly as long as the video passes. A null payload never does.
        return adInfo != null && showDuration >= adInfo.videoDuration;
    }
}
