/*
 * Turns a time in milliseconds into the text of its day.
 */
package com.lorvono;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day texts for grouping photos by the day they were added.
 */
public class DateUtils {

    /**
     * The day of a time in milliseconds, such as "2024-05-01", in the device's time zone. Two
     * times on the same day give the same text.
     */
    public static String formatDate(long timeMillis) {
        // A new formatter is made on every call, so no instance is shared between threads.
        // Locale.US keeps the digits ASCII whatever the device's locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
    }
}
