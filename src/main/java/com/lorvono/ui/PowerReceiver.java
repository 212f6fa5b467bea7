/*
 * Calls BatterySettings.init for every broadcast it receives, whatever the intent's action, so
 * each power connect or disconnect refreshes the battery state.
 */
package com.lorvono.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Power connected or disconnected: the battery state is read again.
 */
public class PowerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BatterySettings.init(context);
    }
}
