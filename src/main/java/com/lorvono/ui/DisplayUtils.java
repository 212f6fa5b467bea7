/*
 * Forwards to DensityUtils.dpToPx, which rounds using the system's display density.
 */
package com.lorvono.ui;

/**
 * dp to pixels on the device's display.
 */
public class DisplayUtils {
    public static int dpToPx(float dp) {
        return DensityUtils.dpToPx(dp);
    }
}
