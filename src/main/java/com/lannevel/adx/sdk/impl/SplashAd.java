/*
 * Builds a splash view for one bid: an image from the first asset and a skip button whose label
 * counts down the bid's wait time. Each getView call inflates a new view, reports fill and show,
 * and starts its own countdown; when the countdown ends, timeover is reported and the listener is
 * told to skip one second later. Tapping the image cancels the countdown and the pending skip and
 * sends the click through AdHelper.handleClick, while tapping the button reports a skip and
 * notifies the listener at once.
 */
package com.lannevel.adx.sdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.ad.AdHelper;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;
import com.lannevel.adx.sdk.utils.CountDownHelper;

import java.util.concurrent.TimeUnit;

public final class SplashAd implements LiquidSplashAd {
    private AdItem.Bid bid;

    private InteractionListener interactionListener;
    private LiquidAdDownloadListener downloadListener;

    public SplashAd(AdItem.Bid bid) {
        this.bid = bid;
    }

    @Override
    public View getView() {
        if (bid == null) {
            return null;
        }
        final long waitTime = bid.getSlotWaitTime();

        final View root = LayoutInflater.from(AdTool.getAdTool().getContext()).inflate(R.layout.ad_view_type_splash, null);
        final ImageView splashImage = root.findViewById(R.id.splash_image);
        final TextView jumpButton = root.findViewById(R.id.splash_jump_button);

        final String jumpText = AdTool.getAdTool().getContext().getResources().getString(R.string.splash_ad_jump);
        // The first label shows the wait time in whole seconds, truncated, so 5500 ms shows 5.
        jumpButton.setText(Html.fromHtml(TextUtils.isEmpty(jumpText) ? "" : String.format(jumpText, TimeUnit.MILLISECONDS.toSeconds(waitTime))));

        LiquidAdTracker.fill(bid);
        LiquidAdTracker.show(bid);

        // The first asset's img is used, with img2 as the fallback; with neither, the image view
        // keeps its layout default.
        AdItem.Bid.Admnative.Assets.Img img = bid.getAdmnative().getAssets().get(0).getImg();
        if (img == null) {
            img = bid.getAdmnative().getAssets().get(0).getImg2();
        }

        if (null != img) {
            Glide.with(splashImage.getContext())
                    .load(img.getUrl())
                    .placeholder(R.drawable.ad_splash_default_bg)
                    .error(R.drawable.ad_splash_default_bg)
                    .into(splashImage);
        }

        final Handler skipHandler = new Handler(Looper.getMainLooper());
        // The countdown covers all but the last second, which onFinish shows as 1 before the
        // delayed skip: a 5000 ms wait counts down 4000 ms in 1000 ms ticks.
        final CountDownHelper countDown = new CountDownHelper(waitTime - 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding one accounts for the second left to onFinish: ticks near 4000, 3000, 2000
                // and 1000 ms show 5, 4, 3 and 2.
                int secondsLeft = (int) Math.round(millisUntilFinished / 1000.0) + 1;

                String text = "";
                if (!TextUtils.isEmpty(jumpText)) {
                    text = String.format(jumpText, secondsLeft);
                }
                jumpButton.setText(Html.fromHtml(text));
            }

            @Override
            public void onFinish() {
                jumpButton.setText(Html.fromHtml(String.format(jumpText, 1)));
                LiquidAdTracker.timeover(bid);

                // The skip is posted to skipHandler so both click handlers can remove it with
                // removeCallbacksAndMessages.
                skipHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != interactionListener) {
                            interactionListener.onAdSkip();
                        }
                    }
                }, 1000L);
            }
        };
        countDown.start();

        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling both the countdown and the posted skip keeps the listener from
                // getting onAdSkip after an ad click.
                countDown.cancel();
                skipHandler.removeCallbacksAndMessages(null);
                if (null != interactionListener) {
                    interactionListener.onAdClick(root);
                }
                AdHelper.handleClick(splashImage, bid, 0, downloadListener);
            }
        });
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling here too means the listener gets onAdSkip once, not again when the
                // timer would have ended.
                LiquidAdTracker.skip(bid);
                countDown.cancel();
                skipHandler.removeCallbacksAndMessages(null);
                if (null != interactionListener) {
                    interactionListener.onAdSkip();
                }
            }
        });

        if (interactionListener != null) {
            interactionListener.onAdShow(root);
        }

        return root;
    }

    @Override
    public int getType() {
        // Returns 0 when the bid is missing or fails AdHelper.isValidBid.
        return bid != null && AdHelper.isValidBid(bid) ? bid.getAction() : 0;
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
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
