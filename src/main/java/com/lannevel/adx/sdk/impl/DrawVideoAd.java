/*
 * Wraps one bid as a full-screen video ad. The text getters read the first native asset of a valid
 * bid, and render inflates the layout once and wires a player whose state callbacks drive both
 * tracking and the overlay UI. On play, the cover and card hide and show and impression are
 * reported; on stop, the watched time is reported. On reset, the detail panel animates and then
 * the card slides in, while delayed posts reveal and highlight the action button. The two action
 * buttons send clicks through AdHelper.handleClick, and destroy cancels animations, releases the
 * player and clears every reference, after which the null-guarded getters return empty or zero
 * values.
 */
package com.lannevel.adx.sdk.impl;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.ad.AdHelper;
import com.lannevel.adx.sdk.ad.video.DrawVideoPlayer;
import com.lannevel.adx.sdk.ad.widget.DrawVideoViewHolder;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

public final class DrawVideoAd implements LiquidDrawVideoAd {

    /**
     * Source of every text, URL and tracking call; it is null after destroy, so the getters check
     * it before reading it.
     */
    private AdItem.Bid bid;

    private View view;

    /**
     * Views of the inflated layout; render creates them and destroy sets them to null, so
     * startVideo and the delayed runnables test for null first.
     */
    DrawVideoViewHolder holder;

    private InteractionListener interactionListener;
    private LiquidAdDownloadListener downloadListener;
    private VideoCallbackListener videoCallbackListener;

    /**
     * Detail-panel animation of the current reset, kept so the next onReset or destroy can cancel
     * it before a new one starts.
     */
    private Animator animator;
    /**
     * Wall-clock millis of the last onPlay; onStop uses it to measure watched time and then sets
     * it back to 0.
     */
    private long showTime = 0;
    private boolean canInterruptVideoPlay;

    public DrawVideoAd(AdItem.Bid bid) {
        this.bid = bid;
    }

    @Override
    public String getId() {
        // Ad id as text, or an empty string when the bid is missing or fails AdHelper.isValidBid;
        // the asset getters below use the same guard and always read asset index 0.
        return bid != null && AdHelper.isValidBid(bid) ? String.valueOf(bid.getAdmnative().getAdId()) : "";
    }

    @Override
    public int getType() {
        return bid != null && AdHelper.isValidBid(bid) ? bid.getAction() : 0;
    }

    @Override
    public View getView() {
        // Detaches the view from its current parent so the caller can add it to a new container
        // without the single-parent error; returns null until render has run.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public String getActiveText() {
        String text;

        if (bid == null || !AdHelper.isValidBid(bid)) {
            return "立即查看 >";
        }

        // Maps the action code to one of four button labels; codes not listed here, and a missing
        // or invalid bid, get the default label.
        int action = this.bid.getAction();
        if (action == 3 || action == 4 || action == 5) {
            text = "立即下载 >";
        } else if (action == 9) {
            text = "立即添加 >";
        } else if (action == 10 || action == 12) {
            text = "立即关注 >";
        } else if (action == 11) {
            text = "直接开聊 >";
        } else {
            text = "立即查看 >";
        }

        return text;
    }

    @Override
    public void startVideo() {
        // Manually play video
        // Posted to the main looper because player calls must run on the UI thread, and callers
        // may invoke this from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder != null) {
                    Jzvd.releaseAllVideos();
                    holder.player.startVideo();
                }
            }
        });
    }

    @Override
    public String getTitle() {
        String title = "";
        if (bid != null && AdHelper.isValidBid(bid)) {
            title = bid.getAdmnative().getAssets().get(0).getTitle();
            // In debug mode the ad system name is appended in parentheses, so it also shows in the
            // card and detail titles that render sets.
            if (AdTool.getAdTool().isDebug()) {
                title = title + "(" + bid.getAdSystem() + ")";
            }
        }
        return title;
    }

    @Override
    public String getDescription() {
        return bid != null && AdHelper.isValidBid(bid) ? bid.getAdmnative().getAssets().get(0).getData() : "";
    }

    @Override
    public double getDuration() {
        return bid != null && AdHelper.isValidBid(bid) ? bid.getAdmnative().getAssets().get(0).getDuration() : 0;
    }

    @Override
    public String getIconUrl() {
        return bid != null && AdHelper.isValidBid(bid) ? bid.getAdmnative().getAssets().get(0).getLogoUrl() : "";
    }

    @Override
    public String getVideoUrl() {
        return bid != null && AdHelper.isValidBid(bid) ? bid.getAdmnative().getAssets().get(0).getVideoUrl() : "";
    }

    @Override
    public String getPayload() {
        // Unlike the getters above, these three rely on AdHelper.isReady alone and return null,
        // not an empty string, when it fails.
        return AdHelper.isReady(bid) ? bid.getAdSystem() : null;
    }

    @Override
    public String getUuid() {
        return AdHelper.isReady(bid) ? bid.getUuid() : null;
    }

    @Override
    public String getExtraInfo() {
        return AdHelper.isReady(bid) ? bid.getExtraInfo() : null;
    }

    @Override
    public void render() {
        // Render runs once per instance: a second call keeps the views and listeners already wired
        // and does not call onRenderSuccess again.
        if (this.view != null) {
            return;
        }

        this.view = LayoutInflater.from(AdTool.getAdTool().getContext()).inflate(R.layout.ad_draw_video, null);
        this.holder = new DrawVideoViewHolder(this.view);

        String videoPath = getVideoUrl();

        holder.player.setVisibility(View.VISIBLE);
        // Assigns a static field, so the value applies to every DrawVideoPlayer, not just this
        // one.
        DrawVideoPlayer.NORMAL_ORIENTATION = 1;
        holder.player.setVideoUrl(videoPath);
        holder.player.setVideoStateListener(new DrawVideoPlayer.VideoStateListener() {
            @Override
            public void onPlay() {
                // Marks the start of the watched interval; show and impression are reported again
                // on every onPlay, not just the first.
                showTime = System.currentTimeMillis();
                if (holder != null) {
                    holder.coverView.setVisibility(View.GONE);
                    holder.cardView.setVisibility(View.GONE);
                }

                if (bid != null) {
                    LiquidAdTracker.show(bid);
                    LiquidAdTracker.impress(bid);
                }
            }

            @Override
            public void onStart() {
                if (null != videoCallbackListener) {
                    videoCallbackListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onStop() {
                // Reports the watched time: onPlay at 10 000 ms and onStop at 14 500 ms give 4 500
                // ms.
                LiquidAdTracker.exposure(bid, System.currentTimeMillis() - showTime);
                showTime = 0;
            }

            @Override
            public void onReset() {
                // Cancelling the previous animator first keeps two detail animations from running
                // on the same panel.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                holder.coverView.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.GONE);
                // The card is parked 1000 px to the left so the slide-in after the detail
                // animation, and the offset check in the detail button listener, start from a
                // known position.
                holder.cardView.setTranslationX(-1000);
                holder.detailPanel.setTranslationX(0);

                holder.actionView.setVisibility(View.GONE);
                holder.actionView.setSelected(false);

                holder.detailPanel.setVisibility(View.VISIBLE);

                animator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                animator.setTarget(holder.detailPanel);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The action button appears 3 s after the detail animation starts and is
                        // highlighted at 5 s. These runnables are not cancelled by onReset or
                        // destroy, so they may still fire afterwards; after destroy they do nothing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (holder != null) {
                                    holder.actionView.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 3000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (holder != null) {
                                    holder.actionView.setSelected(true);
                                }
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the detail animation ends, the card becomes visible and slides from
                        // -1000 to 0 over 300 ms.
                        holder.cardView.setVisibility(View.VISIBLE);
                        holder.cardView.animate().translationX(0).setDuration(300).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }

            @Override
            public void onComplete() {
                LiquidAdTracker.complete(bid);

                // The cover stays visible until the next onPlay hides it.
                holder.coverView.setVisibility(View.VISIBLE);

                if (null != videoCallbackListener) {
                    videoCallbackListener.onVideoAdComplete();
                }
            }

            @Override
            public void onError() {
                if (null != videoCallbackListener) {
                    // The listener gets a fixed code with -1 as the second argument; no detail
                    // from the player is passed on.
                    videoCallbackListener.onVideoError(60009, -1);
                }
            }
        });

        // Both the icon and the avatar load the same logo URL; with no URL, both are hidden rather
        // than left blank.
        if (!TextUtils.isEmpty(getIconUrl())) {
            Glide.with(AdTool.getAdTool().getContext()).load(getIconUrl()).into(holder.iconView);
            Glide.with(AdTool.getAdTool().getContext()).load(getIconUrl()).into(holder.avatarView);
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.GONE);
        }

        holder.titleView.setText(getTitle());
        holder.descView.setText(getDescription());

        holder.actionView.setText(getActiveText());

        holder.detailTitleView.setText(getTitle());
        holder.detailDescView.setText(getDescription());
        holder.detailActionView.setText(getActiveText());

        Drawable drawable = AdTool.getAdTool().getContext().getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
        drawable.setBounds(0, 0, dpToPx(AdTool.getAdTool().getContext(), 28), dpToPx(AdTool.getAdTool().getContext(), 16));
        ImageSpan span = new ImageSpan(drawable);
        // The leading space stays as text, and the span covers indices 1 to 3, drawing the 28 by
        // 16 dp logo in place of "ad" after the description.
        SpannableString string = new SpannableString(" ad");
        string.setSpan(span, 1, "ad".length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.descView.append(string);

        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two action buttons differ only in the view and the third argument passed to
                // AdHelper.handleClick: 0 here, 1 for the detail action button.
                AdHelper.handleClick(holder.actionView, bid, 0, downloadListener);
                if (null != interactionListener) {
                    interactionListener.onAdClicked(view, DrawVideoAd.this.getType());
                }
            }
        });
        holder.replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replay goes through startVideo, which releases every Jzvd player before starting
                // this one.
                startVideo();
            }
        });
        holder.detailActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdHelper.handleClick(holder.detailActionView, bid, 1, downloadListener);
                if (null != interactionListener) {
                    interactionListener.onAdClicked(view, DrawVideoAd.this.getType());
                }
            }
        });

        // The detail action button starts selected, while actionView becomes selected only 5 s
        // into each detail animation.
        holder.detailActionView.setSelected(true);

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide Card
                holder.cardView.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ViewPropertyAnimator keeps this listener for later cardView animations,
                        // such as the slide-in to 0, so the offset check lets only a completed
                        // hide open the detail panel; a cancelled hide ends short of -1000 and is
                        // ignored too.
                        if (holder.cardView.getTranslationX() == -1000) {
                            // Show detail
                            holder.detailPanel.animate().translationX(0).setDuration(300).start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        });

        if (null != interactionListener) {
            // Fires only on the first render and passes the view's current size.
            interactionListener.onRenderSuccess(view, this.view.getWidth(), this.view.getHeight());
        }
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setVideoCallbackListener(VideoCallbackListener videoCallbackListener) {
        this.videoCallbackListener = videoCallbackListener;
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        this.canInterruptVideoPlay = canInterruptVideoPlay;
    }

    @Override
    public void destroy() {
        // The running animations are cancelled and the player released first: their callbacks still
        // read holder and bid. Then all references are cleared.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (holder != null) {
            holder.cardView.animate().cancel();
            holder.detailPanel.animate().cancel();
            holder.player.release();
        }

        bid = null;

        view = null;
        holder = null;

        interactionListener = null;
        downloadListener = null;
        videoCallbackListener = null;
    }

    private static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 28 dp at density 2.625 gives 73.5 + 0.5, which is 74 px.
        final float densityDpi = context.getResources().getDisplayMetrics().density;
        return (int) (dp * densityDpi + 0.5f);
    }
}
