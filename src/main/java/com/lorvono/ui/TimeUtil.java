/*
 * Parses the leading date of a stored text and counts the calendar days between it and today, in
 * the device's time zone.
 */
package com.lorvono.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day counting for the dates the app stores as "yyyy-MM-dd" texts (a longer text such as
 * "yyyy-MM-dd HH:mm:ss" is read by its date part).
 */
public class TimeUtil {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * Whole calendar days from the given day to today: 0 for today, 1 for yesterday, negative for
     * a day still to come. A missing or unreadable date counts as never, that is Long.MAX_VALUE,
     * so "has a day passed since" checks treat it as long ago.
     */
    public static long daysSince(String day) {
        // Parsing and noonOf both use the default time zone, so the stored day is compared as a
        // local calendar day.
        Date date = parseDay(day);
        if (date == null) {
            return Long.MAX_VALUE;
        }
        // Example: a 23-hour DST day between the two noons gives a gap of 82,800,000 ms. That is
        // 0.958 days, which rounds to 1.
        return Math.round((noonOf(System.currentTimeMillis()) - noonOf(date.getTime())) / (24.0 * 60 * 60 * 1000));
    }

    private static Date parseDay(String day) {
        // A text shorter than ten characters cannot hold a full date, so it counts as missing.
        if (day == null || day.length() < DAY_PATTERN.length()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        // Non-lenient parsing rejects values such as month 13 or day 32 instead of rolling them
        // into the next month or year.
        format.setLenient(false);
        try {
            return format.parse(day.substring(0, DAY_PATTERN.length()));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Noon of the day the time falls on, in the device's time zone; rounding keeps DST days at one. */
    private static long noonOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
