/*
 * Wraps one private preference file, "app_prefs", in static typed getters and setters. Each call
 * fetches the file from the given context. Each setter uses its own editor and apply, so two puts
 * are two separate writes. The generic put picks the stored type from the value's runtime class.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's default preferences.
 */
public class PrefUtils3 {
    private static final String NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    /**
     * apply queues the disk write; reads through this class right afterwards already return the
     * new value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    /** The stored string, or "" when none is stored. */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Stores a boolean, int, long, float or string under its own type. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // The checks run in this order, and instanceof is false for null, so null falls to the
        // last branch and is stored as the string "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Every other type lands here as text: a Double 1.5 is stored as the string "1.5", so
            // it must be read back with getString, not a numeric getter.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
