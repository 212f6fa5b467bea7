/*
 * Stand-in for the statistics service: events go to the IStatics bridge given to init() (the app's
 * bridge writes them to the log through Analytics), or straight to the Android log before that.
 * Nothing is sent.
 */
package com.lorvono.ui;

import android.content.Context;
import android.util.Log;

import com.common.lib.analyse.IStatics;

public class StatsManager {
    private static final StatsManager INSTANCE = new StatsManager();
    private volatile IStatics statics;

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IStatics statics) {
        this.statics = statics;
    }

    private void send(String key, String value) {
        IStatics s = statics;
        if (s != null) {
            s.sendCategoryEvent(key, value);
        } else {
            Log.d("StatsManager", key + " = " + value);
        }
    }

    public void logEvent(String key) {
        send(key, "");
    }

    public void logEvent(String key, String value) {
        send(key, value);
    }

    public void logValue(String key, String value) {
        send(key, value);
    }

    public void logScreen(String screen) {
        IStatics s = statics;
        if (s != null) {
            s.onPageStart(screen);
        } else {
            Log.d("StatsManager", "screen " + screen);
        }
    }

    public void recordEvent(String key) {
        send(key, "");
    }

    public void record(String key) {
        send(key, "");
    }

    public void record(String key, String value) {
        send(key, value);
    }

    public void put(String key, String value) {
        send(key, value);
    }

    public void track(String key) {
        send(key, "");
    }

    public void track(String key, int value) {
        send(key, String.valueOf(value));
    }
}
