/*
 * Derives the screen width in dp from the display metrics.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen measures. */
public final class UIUtils {

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates: 1080 px at density 2.75 is 392.7, so 392 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }
}
