/*
 * Stand-in for the analytics service (tracker): events are written to the Android log; nothing is
 * sent.
 */
package com.lorvono.ui;

import android.content.Context;
import android.util.Log;

public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static final String TAG = "AnalyticsTracker";

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackScanStart() {
        Log.d(TAG, "scan start");
    }

    public void track(int source, Context context) {
        Log.d(TAG, "track source " + source);
    }
}
