package com.lorvono.ui;

import android.util.Log;

/**
 * The app's log level: messages below it are not written.
 */
public class LogConfig {
    private static int level = Log.VERBOSE;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
