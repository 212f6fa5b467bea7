/*
 * Stand-in for the statistics reporting service: init only records the product and channel in the
 * Android log; nothing is sent.
 */
package com.lorvono.ui;

import android.content.Context;
import android.util.Log;

public class StatsReporter {
    public static void init(Context context, int productType, String channel) {
        Log.d("StatsReporter", "init product " + productType + " channel " + channel);
    }
}
