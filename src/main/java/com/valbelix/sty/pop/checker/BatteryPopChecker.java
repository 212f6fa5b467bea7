/*
 * Decides whether the battery pop card may show, and builds it. check() first tests the charge
 * state and level, then counts the running user apps into appCount. createNotifier() hands that
 * count to the card as text, so it relies on a successful check() having run first.
 */
package com.valbelix.sty.pop.checker;

import android.content.Context;

import com.common.DeviceUtils;
import com.lorvono.ui.BasePopupCard;
import com.lorvono.ui.BatteryInfo;
import com.lorvono.ui.BatteryPopupCard;
import com.lorvono.ui.BatterySaverSettings;

import app.core.CleanerApp;

/**
 * The battery card: while not charging, at or below LOW_LEVEL charge, with other apps running.
 */
public class BatteryPopChecker extends BasePopChecker {
    /** The highest charge (0 to 1) at which the card shows. */
    public static final float LOW_LEVEL = 0.3f;

    /**
     * Set by check() only once the charge test passes; otherwise it keeps its last value.
     */
    private int appCount;

    public BatteryPopChecker(PopCheckerCallback callback) {
        super(callback);
    }

    @Override
    public String getRuleName() {
        return PopPrefKeys.batteryKey;
    }

    /** Off while its reminder switch in Settings is off. */
    @Override
    public boolean isAvailable() {
        return BatterySaverSettings.isEnabled();
    }

    @Override
    public CheckerState check() {
        Context context = CleanerApp.getAppContext();
        BatteryInfo battery = BatteryInfo.getInstance(context);
        // The card is wanted only while discharging at a level of 0.3 or less: a level of 0.3 goes
        // on, while 0.31 fails here.
        if (battery.isCharging() || battery.getLevel() > LOW_LEVEL) {
            return CheckerState.FAILED;
        }
        appCount = DeviceUtils.getRunningUserApps(context).size();
        return appCount > 0 ? CheckerState.SUCESS : CheckerState.FAILED;
    }

    @Override
    public BasePopupCard createNotifier() {
        // The card reads only the count; the apps themselves are listed by the battery saver.
        return new BatteryPopupCard(CleanerApp.getAppContext(), String.valueOf(appCount), null);
    }
}
