/*
 * A screen passes its Context through getOwnContext to the loader it hosts.
 */
package com.lorvono.ui;

import android.content.Context;

/**
 * A screen that hosts a BatteryAppLoader (not the com.vallevan.battery.BatteryView drawing).
 */
public interface BatteryView {
    Context getOwnContext();
}
