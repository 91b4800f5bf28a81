/*
 * Stand-in for the cn.jzvd video player library, which is not served: a player view that
 * plays its url through the framework's MediaPlayer on a SurfaceView, one player at a time, and
 * tells its subclass each state it reaches.
 */
package cn.jzvd;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public abstract class Jzvd extends FrameLayout implements SurfaceHolder.Callback {

    /** startVideo was called; the video is being prepared. */
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    /** Released after it had played. */
    public static final int STATE_STOPPED = 4;
    public static final int STATE_COMPLETE = 5;
    public static final int STATE_ERROR = 6;

    /** The screen orientation outside full screen, which this stand-in does not have: only kept. */
    public static int NORMAL_ORIENTATION = 0;

    private static Jzvd current;

    protected String url;
    private int state;
    private MediaPlayer mediaPlayer;
    /** The surface the video shows on, while there is one. */
    private SurfaceHolder display;

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView view = new SurfaceView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.getHolder().addCallback(this);
    }

    /** Stops and releases the player that has a video now, if any. */
    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    /** Plays url from its start. */
    public void startVideo() {
        release();
        current = this;
        mediaPlayer = new MediaPlayer();
        setState(STATE_PREPARING);
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            mp.start();
            setState(STATE_PLAYING);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_COMPLETE));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            release();
            setState(STATE_ERROR);
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setDisplay(display);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            release();
            setState(STATE_ERROR);
        }
    }

    /** Stops and releases this player's video, if it has one. */
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        if (current == this) {
            current = null;
        }
        if (state == STATE_PLAYING || state == STATE_COMPLETE) {
            setState(STATE_STOPPED);
        }
    }

    private void setState(int state) {
        this.state = state;
        onStateChanged(state);
    }

    /** Called on the main thread with each state the player reaches. */
    protected abstract void onStateChanged(int state);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        display = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
