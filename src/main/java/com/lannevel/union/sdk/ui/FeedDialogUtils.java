package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdPayload;
import com.lannevel.union.sdk.dispatch.AdDispatcher;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.DailyCounter;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * The feed dialog a closed reward video leaves over the app's activity: the best feed ad cached
 * for the feed-dialog slot (an express feed view), once a day as DailyCounter allows. Closing the
 * feed ad closes the dialog.
 */
public final class FeedDialogUtils {

    private static volatile Dialog feedDialog;

    /** After the reward video of adInfo closed; the reward itself has gone to the listener already. */
    public static void showAgainDialog(UnionRewardVideoAd.RewardAdInteractionListener listener, AdPayload adInfo) {
        final Activity activity = UnionActivityUtils.getInstance().getCurrentNotAdActivity();
        // Checked before polling, so no feed ad is taken from the cache when the dialog could not
        // show anyway.
        if (activity == null || adInfo == null || !DailyCounter.getInstance().getCanShowAd()) {
            return;
        }
        UnionFeedAd feedAd = AdDispatcher.pollFeedAd(AdTool.getAdTool().getAdxManager().getFeedDialogSlotId());
        final View feedView = feedAd == null ? null : feedAd.getGdtExpressFeedAd();
        // The report goes out even when there is nothing to show. The feed uuid is then "" or the
        // flag false.
        AdEventReporter.reportShowAgainFeedDialog(adInfo.cpm, adInfo.uuid,
                feedAd == null ? "" : feedAd.getAdInfo().uuid, feedView != null);
        if (feedView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one feed dialog at a time: any earlier one is dismissed first.
                dismissFeedDialog();
                // A view can have only one parent, and setContentView would throw while it is
                // still attached elsewhere.
                if (feedView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) feedView.getParent()).removeView(feedView);
                }
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(feedView);
                dialog.show();
                feedDialog = dialog;
                // Counted only once the dialog has been shown, on the UI thread.
                DailyCounter.getInstance().count();
            }
        });
    }

    public static void dismissFeedDialog() {
        // Read and cleared first, so two calls can never dismiss the same dialog twice.
        Dialog dialog = feedDialog;
        feedDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
