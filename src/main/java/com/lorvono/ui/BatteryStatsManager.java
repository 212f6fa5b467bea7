/*
 * A singleton over the application context whose getters each re-read the sticky
 * ACTION_BATTERY_CHANGED broadcast. So every answer reflects the latest state and nothing stays
 * registered. Missing data gives a different value per getter: 0 for the health ratio, -1 for the
 * percent, false for charging and Integer.MIN_VALUE for the temperature.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery's state from the system's last battery broadcast (the sticky
 * ACTION_BATTERY_CHANGED): charge, charging, temperature.
 */
public class BatteryStatsManager {
    private static BatteryStatsManager instance;

    private final Context context;

    private BatteryStatsManager(Context context) {
        // The application context is kept so that the long-lived singleton does not hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BatteryStatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryStatsManager(context);
        }
        return instance;
    }

    private Intent batteryState() {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * How full the battery is, from 0 to 1; exactly 1 when it is full. 0 when the system gives no
     * battery state (then nothing says the battery is in good shape).
     */
    public float getHealthLevel() {
        Intent state = batteryState();
        if (state == null) {
            return 0f;
        }
        int level = state.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // The scale defaults to -1 here, so a broadcast without a scale gives 0 rather than
        // dividing by an assumed 100.
        int scale = state.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 0f;
        }
        // Clamped so a level above the scale cannot exceed a full battery. For example, level 45
        // of 100 gives 0.45.
        return Math.min(1f, level / (float) scale);
    }

    /** The charge in percent (0 to 100), or -1 when the system gives no battery state. */
    public int getLevelPercent() {
        Intent state = batteryState();
        if (state == null) {
            return -1;
        }
        int level = state.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = state.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Rounded rather than truncated: level 113 on a scale of 200 gives 56.5, which becomes 57.
        return level < 0 || scale <= 0 ? -1 : Math.round(level * 100f / scale);
    }

    public boolean isCharging() {
        Intent state = batteryState();
        if (state == null) {
            return false;
        }
        int status = state.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery on a charger counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** The battery temperature in whole °C, or Integer.MIN_VALUE when unknown. */
    public int getTemperature() {
        Intent state = batteryState();
        // The extra is checked first, so the 0 default below is never used as a reading.
        if (state == null || !state.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            return Integer.MIN_VALUE;
        }
        // The broadcast gives tenths of a degree: 325 becomes 32.5, rounded to 33.
        return Math.round(state.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f);
    }
}
