/*
 * Carries one splash ad for the adapters. The Kuaishou and CSJ objects arrive through typed
 * constructors that also set the source tag. The GDT, NOAH, smb and Baidu objects are attached
 * through setters after the source-only constructor. Adapters read the SDK object back through the
 * getters to load, show and notify it, and read the host's listener at each event, so a listener
 * set after loading still receives later callbacks.
 */
package com.lannevel.union.sdk.ad;

import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.smb.ads.SmbAd;

/** A splash ad of GDT, Kuaishou, NOAH, Baidu, smb or CSJ, with the host's listener. */
public class SplashAdImpl extends BaseAdImpl implements UnionSplashAd {

    private SplashAD splashAd;
    private KsSplashScreenAd ksSplashAd;
    private com.noah.api.SplashAd noahSplashAd;
    private SmbAd smbAd;
    private SplashAd sspSplashAd;
    private CSJSplashAd ttSplashAd;
    private SplashAdInteractionListener interactionListener;

    /**
     * Leaves the payload null; the adapter's load callback supplies it through setAdInfo before
     * handing the ad on.
     */
    public SplashAdImpl(String source) {
        super(null, source);
    }

    public SplashAdImpl(KsSplashScreenAd ad, AdPayload adInfo) {
        super(adInfo, "ks");
        ksSplashAd = ad;
    }

    public SplashAdImpl(CSJSplashAd ad, AdPayload adInfo) {
        super(adInfo, "tt");
        ttSplashAd = ad;
    }

    @Override
    public SplashAD getSplashAD() {
        return splashAd;
    }

    public void setSplashAd(SplashAD ad) {
        splashAd = ad;
    }

    @Override
    public KsSplashScreenAd getKsSplashAd() {
        return ksSplashAd;
    }

    @Override
    public com.noah.api.SplashAd getNoahSplashAd() {
        return noahSplashAd;
    }

    public void setNoahSplashAd(com.noah.api.SplashAd ad) {
        noahSplashAd = ad;
    }

    public SmbAd getSmbAd() {
        return smbAd;
    }

    public void setSmbAd(SmbAd ad) {
        smbAd = ad;
    }

    public SplashAd getSspSplashAd() {
        return sspSplashAd;
    }

    public void setSspSplashAd(SplashAd ad) {
        sspSplashAd = ad;
    }

    public CSJSplashAd getTtSplashAd() {
        return ttSplashAd;
    }

    /**
     * Null until the host sets one; callers check for null before each event.
     */
    public SplashAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(SplashAdInteractionListener listener) {
        interactionListener = listener;
    }
}
