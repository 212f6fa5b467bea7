/*
 * Turns milliseconds into a compact duration, truncated to whole minutes, with leading zero units
 * dropped.
 */
package com.lorvono.ui;

import android.content.Context;

import com.valbelix.sty.R;

/**
 * Writes a length of time as days, hours and minutes, e.g. "2d 5h 13m"; under a minute "0m".
 */
public class TimeFormatter {
    public static String format(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        // Example: 191,580,000 ms is 3193 minutes, which gives 2 days, 5 hours and 13 minutes.
        // Leftover seconds are truncated away.
        long minutes = millis / 60000L;
        long days = minutes / (24 * 60);
        long hours = (minutes / 60) % 24;
        long mins = minutes % 60;
        // Unit suffixes come from string resources, or fall back to d, h and m when no context is
        // held.
        Context context = ContextHolder.get();
        String d = context != null ? context.getString(R.string.d_time_unit_day) : "d";
        String h = context != null ? context.getString(R.string.d_time_unit_hour) : "h";
        String m = context != null ? context.getString(R.string.d_time_unit_minute) : "m";
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(d).append(' ');
        }
        // Hours show whenever days do, so one day and five minutes prints 1d 0h 5m.
        if (days > 0 || hours > 0) {
            sb.append(hours).append(h).append(' ');
        }
        sb.append(mins).append(m);
        return sb.toString();
    }
}
