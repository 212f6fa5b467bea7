/*
 * Keeps the protection start time in its own private preference file, "protect_prefs", and passes
 * install checks on to AppInstallUtil unchanged.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the protection screens: when real-time protection started, and the install
 * check the scan results use.
 */
public class PrefUtils2 {
    private static final String NAME = "protect_prefs";
    private static final String KEY_PROTECT_START = "protect_start_seconds";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * When protection started, in seconds since the epoch. The first call records the current
     * time, so protection counts from the first time the app looks at it.
     */
    public static long getProtectSeconds(Context context) {
        SharedPreferences prefs = prefs(context);
        long start = prefs.getLong(KEY_PROTECT_START, 0L);
        // A stored 0 or negative value counts as unset. The default of 0 puts a missing key on
        // this branch as well.
        if (start <= 0) {
            // Integer division drops the milliseconds: a clock of 90,500 ms stores 90 s, and later
            // calls return that same 90.
            start = System.currentTimeMillis() / 1000L;
            // apply writes to disk in the background, but SharedPreferences updates its in-memory
            // copy at once, so a call right after this one already sees the stored value.
            prefs.edit().putLong(KEY_PROTECT_START, start).apply();
        }
        return start;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return AppInstallUtil.isInstalled(context, packageName);
    }
}
