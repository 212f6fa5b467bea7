/*
 * Stores the locked package names as one string set. Every call reads the preferences afresh, and
 * setLocked writes the whole set back.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The apps the user chose to lock, kept in SharedPreferences by package name.
 */
public class LockedApps {
    private static final String PREFS = "app_lock_apps";
    private static final String KEY = "locked_packages";

    public static Set<String> get(Context context) {
        // Returns a copy, since the set SharedPreferences hands out must not be changed; callers
        // may edit the result freely.
        return new HashSet<>(prefs(context).getStringSet(KEY, new HashSet<String>()));
    }

    public static boolean isLocked(Context context, String packageName) {
        return prefs(context).getStringSet(KEY, new HashSet<String>()).contains(packageName);
    }

    public static void setLocked(Context context, String packageName, boolean locked) {
        Set<String> set = get(context);
        if (locked) {
            set.add(packageName);
        } else {
            set.remove(packageName);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Locking a package that is already locked leaves the set unchanged.
        prefs(context).edit().putStringSet(KEY, set).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
