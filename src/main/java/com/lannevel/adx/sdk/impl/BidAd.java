package com.lannevel.adx.sdk.impl;

import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.ad.AdHelper;
import com.lannevel.adx.sdk.entity.AdItem;

import java.util.List;

/**
 * A feed or reward video ad of the exchange, built from one bid: the exchange's own ad, or a
 * placeholder whose payload names another source to load.
 */
public final class BidAd implements LiquidFeedAd, LiquidRewardVideoAd {

    private final AdItem.Bid bid;

    public BidAd(AdItem.Bid bid) {
        this.bid = bid;
    }

    /**
     * For a placeholder bid, the payload is the bid's ad system, which names the source to load
     * instead of this ad.
     */
    @Override
    public String getPayload() {
        return bid.getAdSystem();
    }

    @Override
    public String getUuid() {
        return bid.getUuid();
    }

    @Override
    public String getExtraInfo() {
        return bid.getExtraInfo();
    }

    /**
     * Backup sources come straight from the bid's backup list.
     */
    @Override
    public List<String> getAdxBackupList() {
        return bid.getBackup();
    }

    /**
     * True when AdHelper judges the bid to be an ad that downloads an app.
     */
    @Override
    public boolean isApp() {
        return AdHelper.isDownload(bid);
    }
}
