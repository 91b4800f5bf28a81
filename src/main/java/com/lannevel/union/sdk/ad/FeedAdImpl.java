/*
 * Wraps one feed ad of any supported network. Each constructor stores the network's ad in its own
 * field and passes BaseAdImpl the payload with a source tag ("adx", "gdt", "ks", "noah", "ssp",
 * "tt"). The getters hand the stored ad back, so a caller picks the one that is not null. The
 * host's interaction listener and dislike callback are stored and read back through getters.
 */
package com.lannevel.union.sdk.ad;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.kwad.sdk.api.KsFeedAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.noah.api.NativeAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/** A feed ad of the exchange, GDT or Baidu (native or express), Kuaishou, NOAH or CSJ, with the host's listeners. */
public class FeedAdImpl extends BaseAdImpl implements UnionFeedAd {

    private LiquidFeedAd liquidFeedAd;
    private NativeUnifiedADData gdtFeedAd;
    private NativeExpressADView gdtExpressFeedAd;
    private KsFeedAd ksFeedAd;
    private NativeAd noahFeedAd;
    /**
     * Baidu's native and express responses are both tagged "ssp", so which of these two fields is
     * set tells them apart.
     */
    private NativeResponse sspNativeAd;
    private ExpressResponse sspExpressAd;
    private TTFeedAd ttFeedAd;
    private FeedAdInteractionListener interactionListener;
    private DislikeCallback dislikeCallback;

    public FeedAdImpl(LiquidFeedAd ad, AdPayload adInfo) {
        super(adInfo, "adx");
        liquidFeedAd = ad;
    }

    /**
     * Both GDT constructors pass no payload, so the ad starts with an empty one. It keeps that
     * until setAdInfo gives it real data and resets its age.
     */
    public FeedAdImpl(NativeUnifiedADData ad, UnionAdSlot slot) {
        super(null, "gdt");
        gdtFeedAd = ad;
    }

    public FeedAdImpl(NativeExpressADView ad) {
        super(null, "gdt");
        gdtExpressFeedAd = ad;
    }

    public FeedAdImpl(KsFeedAd ad, AdPayload adInfo, boolean fromBidding, UnionAdSlot slot) {
        super(adInfo, "ks");
        ksFeedAd = ad;
    }

    public FeedAdImpl(NativeAd ad, AdPayload adInfo, boolean preload, UnionAdSlot slot) {
        super(adInfo, "noah");
        noahFeedAd = ad;
    }

    public FeedAdImpl(NativeResponse ad, AdPayload adInfo) {
        super(adInfo, "ssp");
        sspNativeAd = ad;
    }

    public FeedAdImpl(ExpressResponse ad, AdPayload adInfo) {
        super(adInfo, "ssp");
        sspExpressAd = ad;
    }

    public FeedAdImpl(TTFeedAd ad, AdPayload adInfo) {
        super(adInfo, "tt");
        ttFeedAd = ad;
    }

    /**
     * Returns null unless the ad came through the NativeExpressADView constructor.
     */
    @Override
    public NativeExpressADView getGdtExpressFeedAd() {
        return gdtExpressFeedAd;
    }

    @Override
    public NativeUnifiedADData getGdtFeedAd() {
        return gdtFeedAd;
    }

    @Override
    public KsFeedAd getKsFeedAd() {
        return ksFeedAd;
    }

    @Override
    public NativeAd getNoahFeedAd() {
        return noahFeedAd;
    }

    /**
     * These Baidu and CSJ getters are not in UnionFeedAd, so a caller needs a FeedAdImpl reference
     * to reach them.
     */
    public NativeResponse getSspNativeAd() {
        return sspNativeAd;
    }

    public ExpressResponse getSspExpressAd() {
        return sspExpressAd;
    }

    public TTFeedAd getTtFeedAd() {
        return ttFeedAd;
    }

    /**
     * Returns null until the host calls setInteractionListener.
     */
    public FeedAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(FeedAdInteractionListener listener) {
        interactionListener = listener;
    }

    public DislikeCallback getDislikeCallback() {
        return dislikeCallback;
    }

    @Override
    public void setDislikeCallback(DislikeCallback callback) {
        dislikeCallback = callback;
    }
}
