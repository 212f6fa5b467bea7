/*
 * Rounds floats half up through BigDecimal and formats them with a fixed number of decimals.
 */
package com.lorvono.ui;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Rounding and text of the numbers the counters show.
 */
public class NumberUtils {

    /** The value rounded half up to the given number of decimal places. */
    public static float round(float value, int places) {
        // Going through Float.toString rounds the printed value: 2.675f becomes 2.68, whereas the
        // float's exact binary value, just below 2.675, would round to 2.67.
        return new BigDecimal(Float.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String format(float value, int places) {
        // Locale.US keeps a point as the decimal separator, so format(1.5f, 2) gives "1.50" on
        // every device.
        return String.format(Locale.US, "%." + places + "f", value);
    }
}
