/*
 * A screen hands its own activity through getOwnContext to the battery saver code it hosts.
 */
package com.lorvono.ui;

import android.app.Activity;

/**
 * A screen that hosts a BatterySaveHelper.
 */
public interface BatteryActionView {
    Activity getOwnContext();
}
