/*
 * Static pass-throughs to PrefUtils3. Each method hands its key and its value or default unchanged
 * to the matching PrefUtils3 method, with the Context fetched from ContextHolder at call time.
 */
package com.lorvono.ui;

/**
 * The app's default preferences (PrefUtils3) for callers that have no Context at hand.
 */
public class SharedPrefs {

    public static String getString(String key, String def) {
        // Nothing is cached here; every call reads the Context from ContextHolder again.
        return PrefUtils3.getString(ContextHolder.get(), key, def);
    }

    public static void putString(String key, String value) {
        PrefUtils3.putString(ContextHolder.get(), key, value);
    }

    public static int getInt(String key, int def) {
        return PrefUtils3.getInt(ContextHolder.get(), key, def);
    }

    public static void putInt(String key, int value) {
        PrefUtils3.putInt(ContextHolder.get(), key, value);
    }

    public static long getLong(String key, long def) {
        return PrefUtils3.getLong(ContextHolder.get(), key, def);
    }

    public static void putLong(String key, long value) {
        PrefUtils3.putLong(ContextHolder.get(), key, value);
    }
}
