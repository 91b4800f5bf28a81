/*
 * Holds a loaded GDT or CSJ banner in a public field that other code fills. The host's interaction
 * listener is stored and read back through its getter.
 */
package com.lannevel.union.sdk.ad;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.qq.e.ads.banner2.UnifiedBannerView;

/** A GDT or CSJ (express) banner, with the host's listener. */
public class BannerAdImpl extends BaseAdImpl implements UnionBannerAd {

    public UnifiedBannerView bannerView;
    public TTNativeExpressAd ttExpressAd;
    private BannerAdListener interactionListener;

    public BannerAdImpl(UnionAdSlot slot) {
        // The payload starts empty, with "gdt" as its source if it names none, whichever network
        // fills the banner.
        super(null, "gdt");
    }

    public BannerAdListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(BannerAdListener listener) {
        interactionListener = listener;
    }
}
