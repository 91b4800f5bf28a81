/*
 * Wraps one draw video ad of the exchange, GDT, Kuaishou or CSJ. Each constructor stores the ad
 * and passes the payload to BaseAdImpl, tagged "adx", "gdt", "ks" or "tt" if it names no source.
 */
package com.lannevel.union.sdk.ad;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/** A draw video ad of the exchange, GDT, Kuaishou or CSJ (express). */
public class DrawVideoAdImpl extends BaseAdImpl implements UnionDrawVideoAd {

    /**
     * Each constructor sets only one of these four fields, and the others stay null.
     */
    private LiquidDrawVideoAd liquidDrawVideoAd;
    private NativeUnifiedADData gdtDrawAd;
    private KsDrawAd ksDrawAd;
    private TTNativeExpressAd ttDrawAd;

    public DrawVideoAdImpl(LiquidDrawVideoAd ad, AdPayload adInfo, UnionAdSlot slot) {
        super(adInfo, "adx");
        liquidDrawVideoAd = ad;
    }

    public DrawVideoAdImpl(NativeUnifiedADData ad, AdPayload adInfo, String scene, UnionAdSlot slot) {
        super(adInfo, "gdt");
        gdtDrawAd = ad;
    }

    public DrawVideoAdImpl(KsDrawAd ad, AdPayload adInfo, String scene, UnionAdSlot slot) {
        super(adInfo, "ks");
        ksDrawAd = ad;
    }

    public DrawVideoAdImpl(TTNativeExpressAd ad, AdPayload adInfo, String scene, UnionAdSlot slot) {
        super(adInfo, "tt");
        ttDrawAd = ad;
    }
}
