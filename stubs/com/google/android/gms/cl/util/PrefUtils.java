/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): its
 * SharedPreferences helper.
 */
package com.google.android.gms.cl.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    static final String FILE = "cl_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
