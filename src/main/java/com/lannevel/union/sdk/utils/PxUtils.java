/*
 * Converts dp to whole pixels using the screen density.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;

/** Converts dp to pixels. */
public final class PxUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to nearest: 10 dp at density 2.75 is 27.5, giving 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
