package com.lannevel.adx.sdk.ad.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.Jzvd;

/** The draw ad's video player: plays the video URL it is given and tells the ad how playback goes. */
public class DrawVideoPlayer extends Jzvd {

    private VideoStateListener videoStateListener;

    /**
     * The two-argument constructor lets the player be inflated from the draw ad's layout.
     */
    public DrawVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoUrl(String videoUrl) {
        // This writes the url field the player inherits.
        this.url = videoUrl;
    }

    /**
     * One listener at a time. Setting null stops the forwarding of state changes.
     */
    public void setVideoStateListener(VideoStateListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    @Override
    protected void onStateChanged(int state) {
        if (videoStateListener == null) {
            return;
        }
        // Each player state maps to exactly one listener call.
        switch (state) {
            case STATE_PREPARING:
                videoStateListener.onStart();
                break;
            case STATE_PREPARED:
                // PREPARED is forwarded as onReset rather than as a start, so the ad can reset its
                // card and panel before play.
                videoStateListener.onReset();
                break;
            case STATE_PLAYING:
                videoStateListener.onPlay();
                break;
            case STATE_STOPPED:
                videoStateListener.onStop();
                break;
            case STATE_COMPLETE:
                videoStateListener.onComplete();
                break;
            default:
                videoStateListener.onError();
        }
    }

    /**
     * Playback as the ad sees it: onStart when asked to play, onReset when the video is ready
     * (the ad resets its card and detail panel), onPlay when it plays, onStop when it is released
     * after playing, onComplete at its end, onError when it cannot play.
     */
    public interface VideoStateListener {
        void onPlay();

        void onStart();

        void onStop();

        void onReset();

        void onComplete();

        void onError();
    }
}
