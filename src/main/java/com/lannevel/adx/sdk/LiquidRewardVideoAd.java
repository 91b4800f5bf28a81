package com.lannevel.adx.sdk;

import java.util.List;

/** A reward video ad of the exchange, or a placeholder naming other sources to bid. */
public interface LiquidRewardVideoAd {

    /**
     * The sources to bid when this ad is a placeholder for others.
     */
    List<String> getAdxBackupList();

    String getPayload();

    String getUuid();

    String getExtraInfo();

    boolean isApp();

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(LiquidRewardVideoAd ad);
    }
}
