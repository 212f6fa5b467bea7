/*
 * Keeps one Context in a static field for code that has none at hand; get returns null until init
 * has run.
 */
package com.lorvono.ui;

import android.content.Context;

/**
 * Keeps the application context for helpers that are called without one.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context ctx) {
        // Prefers the application context, which lives as long as the process, so no Activity is
        // held here after it is destroyed; ctx itself is used only when it has none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context get() {
        return context;
    }
}
