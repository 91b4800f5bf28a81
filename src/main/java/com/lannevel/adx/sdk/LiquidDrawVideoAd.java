/*
 * Declares what a draw video ad gives its host: its view and texts, video details, identifiers and
 * payload, rendering, and destroy. It also takes listeners for clicks, render success, downloads
 * and video playback.
 */
package com.lannevel.adx.sdk;

import android.view.View;

import java.util.List;

/** A draw (full-screen vertical feed) video ad of the exchange. */
public interface LiquidDrawVideoAd {

    String getId();

    int getType();

    View getView();

    String getActiveText();

    void startVideo();

    String getTitle();

    String getDescription();

    double getDuration();

    String getIconUrl();

    String getVideoUrl();

    String getPayload();

    String getUuid();

    String getExtraInfo();

    void render();

    void setInteractionListener(InteractionListener interactionListener);

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    void setVideoCallbackListener(VideoCallbackListener videoCallbackListener);

    void setCanInterruptVideoPlay(boolean canInterruptVideoPlay);

    void destroy();

    interface InteractionListener {
        void onAdClicked(View view, int type);

        void onRenderSuccess(View view, int width, int height);
    }

    interface VideoCallbackListener {
        void onVideoAdStartPlay();

        void onVideoAdComplete();

        void onVideoError(int code, int extra);
    }

    /**
     * loadDrawVideoAd posts onLoad with one ad per bid, never an empty list, or onError with the
     * server's code or -1.
     */
    interface DrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidDrawVideoAd> ads);
    }
}
