/*
 * Stand-in for the analytics service (event tracker): events are written to the Android log;
 * nothing is sent.
 */
package com.lorvono.ui;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();
    private static final String TAG = "EventTracker";

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static EventTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void record(String key, long value) {
        Log.d(TAG, key + " = " + value);
    }

    public void refresh() {
        Log.d(TAG, "refresh");
    }

    public void trackPermissionRequest() {
        Log.d(TAG, "permission request");
    }

    public void reportShow() {
        Log.d(TAG, "show");
    }
}
