/*
 * Declares a splash ad's view, type, identifiers and listeners; its interaction listener hears
 * when the ad is shown, clicked or skipped.
 */
package com.lannevel.adx.sdk;

import android.view.View;

/** A splash ad of the exchange. */
public interface LiquidSplashAd {

    View getView();

    int getType();

    String getUuid();

    String getExtraInfo();

    void setInteractionListener(InteractionListener interactionListener);

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdSkip();
    }
}
