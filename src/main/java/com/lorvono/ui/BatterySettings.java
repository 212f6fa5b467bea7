package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery's state, read from the system's sticky battery broadcast.
 */
public class BatterySettings {
    private static int level = -1;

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
        return raw < 0 || scale <= 0 ? -1 : raw * 100 / scale;
    }
}
