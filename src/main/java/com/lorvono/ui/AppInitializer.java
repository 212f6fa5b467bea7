/*
 * Runs startup work: getFirstLaunchTime is called with the context, and its result is left unused.
 */
package com.lorvono.ui;

import android.content.Context;

/**
 * Work done once the app has started: anchors the pop rules' days at the first launch.
 */
public class AppInitializer {
    public static void init(Context context) {
        PopManager.getFirstLaunchTime(context);
    }
}
