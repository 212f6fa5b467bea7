/*
 * Decides whether the CPU cooling card may show. check() reads the CPU temperature, then walks the
 * per-package CPU usage list and keeps up to three user apps that are neither this app, ignored
 * nor system apps. It then turns each kept app's CPU time into a whole percent of the kept total.
 * createNotifier() joins the kept names and appends the temperature read in check(), so it relies
 * on a successful check() first.
 */
package com.valbelix.sty.pop.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.cl.data.process.ProcessInfo;
import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.CPUManager;
import com.google.android.gms.cl.manager.IgnoreListManager;
import com.google.android.gms.cl.manager.SensorManager;
import com.lorvono.ui.BasePopupCard;
import com.lorvono.ui.CoolerSettings;
import com.lorvono.ui.ProcessListPopCard;
import com.valbelix.sty.entity.ProcessInfoBean;

import app.core.CleanerApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The CPU card: when the CPU is at HOT_TEMP degrees or more, with the (at most MAX_APPS) user
 * apps using the most CPU time and their share of it.
 */
public class CpuPopChecker extends BasePopChecker {
    public static final int HOT_TEMP = 45;
    public static final int MAX_APPS = 3;

    private final List<ProcessInfoBean> apps = new ArrayList<>();
    /**
     * Kept from check() for the card's title suffix.
     */
    private int temp;

    public CpuPopChecker(PopCheckerCallback callback) {
        super(callback);
    }

    @Override
    public String getRuleName() {
        return PopPrefKeys.cpuCool;
    }

    /** Off while its reminder switch in Settings is off. */
    @Override
    public boolean isAvailable() {
        return CoolerSettings.getInstance().isEnabled();
    }

    @Override
    public CheckerState check() {
        Context context = CleanerApp.getAppContext();
        temp = SensorManager.getCpuTemp();
        if (temp < HOT_TEMP) {
            return CheckerState.FAILED;
        }
        PackageManager pm = context.getPackageManager();
        Set<String> ignored = IgnoreListManager.getIgnore_NoShow_Pkg();
        long total = 0;
        for (ProcessInfo info : CPUManager.getCpuUsage(context)) {
            String pkg = info.getProcess_PackgeName();
            // The cap is tested before the filters, so at most three beans are built; the order of
            // getCpuUsage's list decides which three are kept.
            if (apps.size() >= MAX_APPS) {
                break;
            }
            if (pkg.equals(context.getPackageName()) || ignored.contains(pkg) || AppManager.isSystemApp(pkg)) {
                continue;
            }
            ProcessInfoBean bean = ProcessInfoBean.fromPackage(pm, pkg);
            bean.getPid().addAll(info.getPids());
            bean.setCpuTime(info.getCpuTime());
            // The total covers only the kept apps, so the percents are shares among them, not of
            // all CPU time.
            total += info.getCpuTime();
            apps.add(bean);
        }
        for (ProcessInfoBean bean : apps) {
            // Integer division truncates. Times 50, 30, 20 give 50, 30, 20; times 1, 1, 1 give 33
            // each. A zero total gives 0 instead of dividing by zero.
            bean.setPecentCPU(total > 0 ? (int) (bean.getCpuTime() * 100 / total) : 0);
        }
        return apps.isEmpty() ? CheckerState.FAILED : CheckerState.SUCESS;
    }

    @Override
    public BasePopupCard createNotifier() {
        List<String> names = new ArrayList<>();
        for (ProcessInfoBean bean : apps) {
            names.add(bean.getAppName());
        }
        return new ProcessListPopCard(CleanerApp.getAppContext(), TextUtils.join(", ", names), " (" + temp + "°C)", apps);
    }
}
