/*
 * Stand-in for the CSJ SDK's express (template) ad, which can't be had: the listener of its show
 * and click.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd extends TTAd {

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    interface ExpressAdInteractionListener {
        void onAdShow(View view);

        void onAdClicked(View view);
    }
}
