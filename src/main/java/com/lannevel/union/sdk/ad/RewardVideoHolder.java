/*
 * Carries one reward video ad across the adapters, with each network's SDK object in its own
 * field. Typed constructors set that object and the source tag together, while the source-only
 * constructor leaves the payload and the SDK field for the adapter to fill later. The adapters'
 * SDK callbacks read the host's interaction listener at each event, so it can be set after the ad
 * is handed over.
 */
package com.lannevel.union.sdk.ad;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.noah.api.RewardedVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.smb.ads.SmbAd;

/**
 * A reward video ad of the exchange, GDT, Kuaishou, NOAH, Baidu, HeyTap, smb or CSJ; the adapters
 * drive its listener.
 */
public class RewardVideoHolder extends BaseAdImpl implements UnionRewardVideoAd {

    /**
     * These fields are public so an adapter can assign its SDK ad after building the holder with
     * the source-only constructor.
     */
    public RewardVideoAD rewardAd;
    public RewardedVideoAd noahRewardAd;
    public KsRewardVideoAd ksRewardVideoAd;
    public com.heytap.msp.mobad.api.ad.RewardVideoAd opRewardAd;
    public SmbAd smbAd;
    public RewardVideoAd sspRewardAd;
    public TTRewardVideoAd ttRewardVideoAd;
    private LiquidRewardVideoAd liquidRewardVideoAd;
    private RewardAdInteractionListener interactionListener;

    public RewardVideoHolder(LiquidRewardVideoAd ad, AdPayload adInfo) {
        super(adInfo, "adx");
        liquidRewardVideoAd = ad;
    }

    public RewardVideoHolder(KsRewardVideoAd ad, AdPayload adInfo) {
        super(adInfo, "ks");
        ksRewardVideoAd = ad;
    }

    public RewardVideoHolder(TTRewardVideoAd ad, AdPayload adInfo) {
        super(adInfo, "tt");
        ttRewardVideoAd = ad;
    }

    public RewardVideoHolder(String source) {
        super(null, source);
    }

    public RewardAdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setAdInteractionListener(RewardAdInteractionListener listener) {
        interactionListener = listener;
    }
}
