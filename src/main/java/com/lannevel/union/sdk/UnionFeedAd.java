/*
 * Feed ads across networks: the four getters give the GDT express or native ad, the Kuaishou ad or
 * the NOAH ad. The host's listeners get show and click with the ad's view, plus the dislike
 * choice. The load listener gets the ad list or an error.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.noah.api.NativeAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

/** A feed ad of any network; the getter of its network gives the network's ad, the others null. */
public interface UnionFeedAd extends UnionAd {

    NativeExpressADView getGdtExpressFeedAd();

    NativeUnifiedADData getGdtFeedAd();

    KsFeedAd getKsFeedAd();

    NativeAd getNoahFeedAd();

    void setInteractionListener(FeedAdInteractionListener listener);

    void setDislikeCallback(DislikeCallback callback);

    interface FeedAdInteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);
    }

    interface DislikeCallback {
        void onSelected(int position, String value, boolean enforce);
    }

    interface UnionFeedAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionFeedAd> ads);
    }
}
