package com.lannevel.union.sdk.utils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Counts the day's feed dialog (FeedDialogUtils): one may show a day; the day shown is kept in the prefs. */
public final class DailyCounter {

    private static final DailyCounter INSTANCE = new DailyCounter();
    private static final String KEY_DAY_SHOWN = "feed_dialog_day";

    public static DailyCounter getInstance() {
        return INSTANCE;
    }

    /** Whether today's feed dialog may still show. */
    public boolean getCanShowAd() {
        // The stored day is compared as text with today's, so a new day allows a show again.
        return !today().equals(prefs().getString(KEY_DAY_SHOWN, ""));
    }

    /** Counts today's feed dialog as shown. */
    public void count() {
        prefs().putString(KEY_DAY_SHOWN, today());
    }

    private static String today() {
        // A new formatter on each call because SimpleDateFormat is not thread-safe. The day
        // follows the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static SharedPreferencesHelper prefs() {
        return SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
    }
}
