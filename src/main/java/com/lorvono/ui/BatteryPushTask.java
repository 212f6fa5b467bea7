/*
 * Supplies PushTask with the battery card's pop preference key and nothing more.
 */
package com.lorvono.ui;

import com.valbelix.sty.pop.checker.BasePopChecker;

/**
 * The push about battery use: its pop card, as the pop rules allow.
 */
public class BatteryPushTask extends PushTask {

    @Override
    protected String getPopKey() {
        return BasePopChecker.PopPrefKeys.batteryKey;
    }
}
