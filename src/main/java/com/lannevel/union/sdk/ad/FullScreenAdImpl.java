package com.lannevel.union.sdk.ad;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.smb.ads.SmbAd;

/**
 * A full-screen ad: the network's ad that shows full screen (a GDT interstitial, express view or
 * splash, a Kuaishou splash, full-screen video or feed ad, a Baidu interstitial, express or splash ad,
 * a CSJ full-screen video, express or splash ad, an smb ad) sits in its field, the others stay null.
 */
public class FullScreenAdImpl extends BaseAdImpl implements UnionFullScreenVideoAd {

    /**
     * These are public so adapters can set the network's ad after construction, as the Baidu
     * adapter does with its interstitial, express and splash ads. Only one is set per instance.
     */
    public UnifiedInterstitialAD interstitialAd;
    public NativeExpressADView expressView;
    public SplashAD splashAd;
    public KsSplashScreenAd ksSplashScreenAd;
    public KsFullScreenVideoAd ksFullScreenVideoAd;
    public KsFeedAd ksFeedAd;
    public SmbAd smbAd;
    public ExpressInterstitialAd sspInterstitialAd;
    public ExpressResponse sspExpressAd;
    public SplashAd sspSplashAd;
    public TTFullScreenVideoAd ttFullScreenVideoAd;
    public TTNativeExpressAd ttExpressAd;
    public CSJSplashAd ttSplashAd;
    /** When the ad was exposed, in ms. */
    public long shownAt;
    /** Told whether an express view rendered; set by the host. */
    public RenderListener renderListener;
    private FullScreenAdInteractionListener interactionListener;

    /**
     * For ads set afterwards. A null payload gives an empty one naming source, which setAdInfo
     * replaces on load.
     */
    public FullScreenAdImpl(AdPayload adInfo, String source) {
        super(adInfo, source);
    }

    public FullScreenAdImpl(KsFeedAd ad, AdPayload adInfo) {
        super(adInfo, "ks");
        ksFeedAd = ad;
    }

    public FullScreenAdImpl(KsFullScreenVideoAd ad, AdPayload adInfo) {
        super(adInfo, "ks");
        ksFullScreenVideoAd = ad;
    }

    /**
     * Null when the host set none. Impressions, clicks and closes are then still reported, but
     * nothing is forwarded.
     */
    public FullScreenAdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setAdInteractionListener(FullScreenAdInteractionListener listener) {
        interactionListener = listener;
    }

    public interface RenderListener {
        void onRenderSuccess();

        void onRenderFail(String message);
    }
}
