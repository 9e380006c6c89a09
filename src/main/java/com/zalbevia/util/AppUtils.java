/*
 * Small helpers: one global debounce for clicks and a conversion from dp to pixels.
 */
package com.zalbevia.util;

import android.content.Context;
import android.os.SystemClock;

public class AppUtils {
    /**
     * Starts at -1000 so the first call is never fast: uptimeMillis is at least 0, and 0 - (-1000)
     * = 1000, which is not under 500.
     */
    private static long lastClickTime = -1000;

    /**
     * True when the last click was under 500 ms ago; each call counts as a click.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < 500;
        // Updated on fast clicks too, so taps every 400 ms keep reporting fast for as long as they
        // go on.
        lastClickTime = now;
        return fast;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds non-negative results to nearest: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
