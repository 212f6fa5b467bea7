/*
 * Holds the channel in a public static field that starts as "default"; any code may read or
 * overwrite it.
 */
package com.lorvono.ui;

import android.content.Context;

/**
 * The product's identity: its distribution channel (product id and package are not read).
 */
public class AppSettings {
    public static String channel = "default";

    public static void init(Context context, String product, String pkg) {
    }
}
