/*
 * Static helpers for the battery saver. init caches a battery level, and readLevel reads the
 * sticky battery broadcast afresh. The three time-on methods scale a full-charge duration by that
 * level. save and getSaveTime store and split the minutes a BatteryConfig gave back.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.android.gms.cl.CleanAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery's state, read from the system's sticky battery broadcast, the time the last battery
 * save gave back and the use time left at the current level.
 */
public class BatterySettings {
    /**
     * Stays -1 until init runs; readLevel falls back to it when the system gives no broadcast.
     */
    private static int level = -1;
    private static final String KEY_SAVE_MINUTES = "battery_save_minutes";
    /** Minutes a full charge lasts for calls, Wi-Fi browsing and video. */
    static final int FULL_PHONE_MINUTES = 20 * 60;
    static final int FULL_WIFI_MINUTES = 10 * 60;
    static final int FULL_VIDEO_MINUTES = 8 * 60;

    public static void init(Context context) {
        level = readLevel(context);
    }

    /** The battery level in percent, or -1 when the system gives none. */
    public static int readLevel(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return level;
        }
        int raw = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: raw 113 on a scale of 200 gives 56.
        return raw < 0 || scale <= 0 ? -1 : raw * 100 / scale;
    }

    /** The time the last battery save gave back: hours, then minutes. */
    public static List<Integer> getSaveTime(Context context) {
        int minutes = PrefUtils3.getInt(context, KEY_SAVE_MINUTES, 0);
        List<Integer> time = new ArrayList<>();
        // Stored 135 minutes become [2, 15]; nothing stored gives [0, 0].
        time.add(minutes / 60);
        time.add(minutes % 60);
        return time;
    }

    /** Minutes of calls left at the current battery level. */
    public static int getPhoneTimeOn(Context context) {
        return timeLeft(context, FULL_PHONE_MINUTES);
    }

    /** Minutes of Wi-Fi browsing left at the current battery level. */
    public static int getWifiTimeOn(Context context) {
        return timeLeft(context, FULL_WIFI_MINUTES);
    }

    /** Minutes of video left at the current battery level. */
    public static int getVideoTimeOn(Context context) {
        return timeLeft(context, FULL_VIDEO_MINUTES);
    }

    /** Keeps the time a battery save gave back. */
    public static void save(BatteryConfig config) {
        // ContextHolder's context is preferred and CleanAgent's is used otherwise. With neither,
        // or with a null config, nothing is written and the last stored value stays.
        Context context = ContextHolder.get() != null ? ContextHolder.get() : CleanAgent.getInstance().getContext();
        if (context != null && config != null) {
            PrefUtils3.putInt(context, KEY_SAVE_MINUTES, config.getSavedMinutes());
        }
    }

    private static int timeLeft(Context context, int fullMinutes) {
        int current = readLevel(context);
        // A reading of 0 or -1 gives 0. At 50%, calls give 1200 * 50 / 100 = 600 minutes.
        return current <= 0 ? 0 : fullMinutes * current / 100;
    }
}
