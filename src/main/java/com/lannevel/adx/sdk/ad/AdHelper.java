package com.lannevel.adx.sdk.ad;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

/** Checks on the exchange's bids, and what a click on their ads does. */
public final class AdHelper {

    /** The bid carries an ad: native assets, at least one. */
    public static boolean isValidBid(AdItem.Bid bid) {
        // A null bid, a null admnative or an empty asset list all count as no ad. getAssets() must
        // not return null here.
        return bid != null && bid.getAdmnative() != null && !bid.getAdmnative().getAssets().isEmpty();
    }

    /** The ad still holds its bid: destroy() drops it. */
    public static boolean isReady(AdItem.Bid bid) {
        // This is only a null check, so a ready bid may still have no assets.
        return bid != null;
    }

    /** A click on the ad downloads an app (actions 3, 4 and 5). */
    public static boolean isDownload(AdItem.Bid bid) {
        // bid must not be null here, unlike in isValidBid.
        int action = bid.getAction();
        return action == 3 || action == 4 || action == 5;
    }

    /**
     * Carries out the bid's action for a click on clicked: downloads the app at its click URL
     * through the system's download manager, or else opens the URL (the landing page, or the page
     * that adds, follows or chats), and reports the click.
     */
    public static void handleClick(View clicked, AdItem.Bid bid, int source, LiquidAdDownloadListener downloadListener) {
        // clicked only supplies the context, for both the download manager and the activity start.
        Context context = clicked.getContext();
        Uri uri = Uri.parse(bid.getClickUrl());
        if (isDownload(bid)) {
            DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The notification stays after the download completes, so the user can open the file
            // from it.
            downloads.enqueue(new DownloadManager.Request(uri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
        } else {
            // NEW_TASK lets the start work from a context that is not an activity, such as the
            // application's.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The click is reported only after the action has started; if the enqueue or the start
        // throws, no click is reported.
        LiquidAdTracker.click(bid, source);
    }
}
