/*
 * A singleton over the application context. Each call reads the last battery broadcast again.
 * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED only returns that broadcast,
 * so values are current and nothing needs unregistering.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery's state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryInfo {
    private static BatteryInfo instance;
    private final Context context;

    private BatteryInfo(Context context) {
        // The application context is kept so that the singleton does not hold on to the activity
        // it was first asked from.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BatteryInfo getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryInfo(context);
        }
        return instance;
    }

    private Intent read() {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** The charge left, 0 to 1; 1 when the system gives no reading. */
    public float getLevel() {
        Intent battery = read();
        if (battery == null) {
            return 1f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing level or a non-positive scale returns the full-charge default instead of
        // dividing. For example, level 45 on a scale of 100 gives 0.45.
        if (level < 0 || scale <= 0) {
            return 1f;
        }
        return Math.min(1f, level / (float) scale);
    }

    /** Whether the battery is charging or full on a charger. */
    public boolean isCharging() {
        Intent battery = read();
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery on a charger counts as charging too.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
