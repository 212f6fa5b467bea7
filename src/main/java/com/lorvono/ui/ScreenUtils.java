/*
 * Uses the system's display metrics, not a per-app configuration; holds no state.
 */
package com.lorvono.ui;

import android.content.res.Resources;

/**
 * Screen size and px/dp conversion from the system's display metrics.
 */
public class ScreenUtils {
    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Pixels to dp, rounded. */
    public static int px2dp(float px) {
        // Adding 0.5 before truncating rounds to nearest; e.g. 301 px at density 2.0 gives 150.5 +
        // 0.5 = 151.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
