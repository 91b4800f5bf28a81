package com.lannevel.adx.sdk;

import java.util.List;

/** A feed ad of the exchange; a non-empty payload names another source to load instead. */
public interface LiquidFeedAd {

    /**
     * Non-empty when another source should be loaded in place of this ad.
     */
    String getPayload();

    String getUuid();

    String getExtraInfo();

    /**
     * Listener of one load: the ads, or an error code and message.
     */
    interface FeedAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidFeedAd> ads);
    }
}
