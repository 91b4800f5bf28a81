package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevel.union.sdk.ad.AdPayload;

import java.util.function.Consumer;

/**
 * Tips laid over a showing reward ad (the activity in front): a toast that the reward comes at
 * the end, a line that asks for a click on the ad, and a countdown of the ad's video.
 */
public final class ViewUtils {

    private static final String CLICK_TIPS = "union_click_tips";
    private static final String COUNTDOWN_TIPS = "union_countdown_tips";

    public static void addRewardViewTips() {
        // When no activity is known, nothing is shown.
        onContent(content -> Toast.makeText(content.getContext(), "看完视频即可领取奖励", Toast.LENGTH_SHORT)
                .show());
    }

    public static void addClickViewTips(AdPayload adInfo) {
        if (adInfo != null) {
            addTips(CLICK_TIPS, adInfo.isApp ? "点击广告下载 " + adInfo.appName : "点击广告查看详情",
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0);
        }
    }

    /** Counts the ad's video down second by second; nothing for an ad without a video duration. */
    public static void addFullCountdownViewTips(AdPayload adInfo) {
        if (adInfo != null && adInfo.videoDuration > 0) {
            addTips(COUNTDOWN_TIPS, "", Gravity.TOP | Gravity.END, (int) Math.ceil(adInfo.videoDuration / 1000));
        }
    }

    public static void removeClickViewTips() {
        removeTips(CLICK_TIPS);
    }

    public static void removeFullCountdownViewTips() {
        removeTips(COUNTDOWN_TIPS);
    }

    /** Adds the tips in place of any with the same tag; countdown > 0 makes text a countdown from it. */
    private static void addTips(final String tag, final String text, final int gravity, final int countdown) {
        // The removal is run or queued on the main thread before the add, so an old view with this
        // tag is gone before the new one appears.
        removeTips(tag);
        onContent(content -> {
            final TextView tips = new TextView(content.getContext());
            tips.setTag(tag);
            tips.setText(text);
            tips.setTextColor(Color.WHITE);
            // Black with 0x99 alpha lets the ad stay visible under the text.
            tips.setBackgroundColor(0x99000000);
            tips.setPadding(24, 12, 24, 12);
            content.addView(tips, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            if (countdown > 0) {
                tick(tips, countdown);
            }
        });
    }

    private static void tick(final TextView tips, final int seconds) {
        // At zero the countdown takes its own view off the content view.
        if (seconds <= 0) {
            ((ViewGroup) tips.getParent()).removeView(tips);
            return;
        }
        tips.setText(seconds + " 秒后可领取奖励");
        tips.postDelayed(() -> {
            // If the view was removed in the meantime, by removeTips or a new add with the same
            // tag, the countdown stops.
            if (tips.getParent() != null) {
                tick(tips, seconds - 1);
            }
        }, 1000);
    }

    private static void removeTips(final String tag) {
        onContent(content -> {
            // findViewWithTag returns only the first view carrying the tag.
            View tips = content.findViewWithTag(tag);
            if (tips != null) {
                content.removeView(tips);
            }
        });
    }

    /** Runs action on the main thread with the content view of the activity in front, if there is one. */
    private static void onContent(final Consumer<ViewGroup> action) {
        final Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> action.accept(activity.findViewById(android.R.id.content)));
        }
    }
}
