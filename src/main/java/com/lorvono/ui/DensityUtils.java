/*
 * Converts between dp and pixels and reads the screen width. The overloads without a Context use
 * the system's display metrics; the others use the given context's resources.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/px conversion and the screen width, from the display metrics.
 */
public class DensityUtils {
    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp2px and dip2px are aliases that give exactly what dpToPx gives.
     */
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(float px) {
        // Rounds the same way: 28 px at density 2.75 gives 10.18 + 0.5, cast to 10.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Context getAppContext() {
        return ContextHolder.get();
    }
}
