/*
 * Decides whether the phone boost card may show. check() tests the time since the last boost, then
 * memory use, then fills apps with one entry per running user app. createNotifier() passes that
 * list to the card, so it relies on a successful check() first.
 */
package com.valbelix.sty.pop.checker;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.DeviceUtils;
import com.lorvono.ui.BasePopupCard;
import com.lorvono.ui.MemorySettings;
import com.lorvono.ui.PhoneBoostPopupCard;
import com.lorvono.ui.PrefsHelper;
import com.valbelix.sty.entity.ProcessInfoBean;

import app.core.CleanerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone boost card: when at least HIGH_USAGE percent of the memory is in use, other apps are
 * running, and no boost ran in the last BOOST_GAP.
 */
public class BoostPopChecker extends BasePopChecker {
    public static final int HIGH_USAGE = 60;
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    public static final long BOOST_GAP = 5 * 60 * 1000L;

    private final List<ProcessInfoBean> apps = new ArrayList<>();

    public BoostPopChecker(PopCheckerCallback callback) {
        super(callback);
    }

    @Override
    public String getRuleName() {
        return PopPrefKeys.boostKey;
    }

    /** Off while its reminder switch in Settings is off. */
    @Override
    public boolean isAvailable() {
        return MemorySettings.isEnabled();
    }

    @Override
    public CheckerState check() {
        Context context = CleanerApp.getAppContext();
        // The stored last boost time is read as 0 when none has been saved.
        if (!DeviceUtils.isIntervalPassed(BOOST_GAP, PrefsHelper.getInstance().getLong(PrefsHelper.BoostPref.lastTimeKey, 0L))) {
            return CheckerState.FAILED;
        }
        // A usage of exactly 60 goes on; 59 fails.
        if (DeviceUtils.getMemoryUsedPercent(context) < HIGH_USAGE) {
            return CheckerState.FAILED;
        }
        PackageManager pm = context.getPackageManager();
        // The cheaper time and memory tests run first, so these package lookups happen only when
        // the card could still show.
        for (String pkg : DeviceUtils.getRunningUserApps(context)) {
            apps.add(ProcessInfoBean.fromPackage(pm, pkg));
        }
        return apps.isEmpty() ? CheckerState.FAILED : CheckerState.SUCESS;
    }

    @Override
    public BasePopupCard createNotifier() {
        return new PhoneBoostPopupCard(CleanerApp.getAppContext(), apps);
    }
}
