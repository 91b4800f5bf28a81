/*
 * Wraps one interstitial ad of GDT, Kuaishou, Baidu (tagged "ssp") or CSJ (tagged "tt"). Each
 * constructor sets one network's field and the payload's source, and the getters return null for
 * the other networks. GDT has no constructor of its own: its ad comes in through
 * setUnifiedInterstitialAD, after the source-only constructor.
 */
package com.lannevel.union.sdk.ad;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/** An interstitial ad of GDT, Kuaishou, Baidu or CSJ, with the host's listener. */
public class InteractionAdImpl extends BaseAdImpl implements UnionInteractionAd {

    private UnifiedInterstitialAD unifiedInterstitialAD;
    private KsInterstitialAd ksInterstitialAd;
    private ExpressInterstitialAd sspInterstitialAd;
    private TTFullScreenVideoAd ttInteractionAd;
    private InteractionAdListener interactionListener;

    /**
     * Sets no network ad, so every getter returns null until setUnifiedInterstitialAD is called.
     * The empty payload takes the given source unless it names one.
     */
    public InteractionAdImpl(String source) {
        super(null, source);
    }

    public InteractionAdImpl(KsInterstitialAd ad, AdPayload adInfo, boolean fromBidding, UnionAdSlot slot) {
        super(adInfo, "ks");
        ksInterstitialAd = ad;
    }

    public InteractionAdImpl(ExpressInterstitialAd ad, AdPayload adInfo) {
        super(adInfo, "ssp");
        sspInterstitialAd = ad;
    }

    public InteractionAdImpl(TTFullScreenVideoAd ad, AdPayload adInfo) {
        super(adInfo, "tt");
        ttInteractionAd = ad;
    }

    @Override
    public UnifiedInterstitialAD getUnifiedInterstitialAD() {
        return unifiedInterstitialAD;
    }

    public void setUnifiedInterstitialAD(UnifiedInterstitialAD ad) {
        unifiedInterstitialAD = ad;
    }

    @Override
    public KsInterstitialAd getKsInterstitialAd() {
        return ksInterstitialAd;
    }

    public ExpressInterstitialAd getSspInterstitialAd() {
        return sspInterstitialAd;
    }

    /**
     * CSJ's interstitial is held as a TTFullScreenVideoAd, so callers show it through that type.
     */
    public TTFullScreenVideoAd getTtInteractionAd() {
        return ttInteractionAd;
    }

    public InteractionAdListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(InteractionAdListener listener) {
        interactionListener = listener;
    }
}
