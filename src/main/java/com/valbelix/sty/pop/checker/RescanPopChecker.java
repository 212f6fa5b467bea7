/*
 * Decides whether the rescan card may show. check() finds the installed non-system package, other
 * than this app, with the latest lastUpdateTime after a cutoff. It wraps that package's name,
 * label, APK path, size and update time in a ScanResultItem, which createNotifier() passes to the
 * card.
 */
package com.valbelix.sty.pop.checker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorvono.ui.BasePopupCard;
import com.lorvono.ui.MessageDispatcher;
import com.lorvono.ui.RescanPopCard;
import com.lorvono.ui.ScanResultItem;
import com.valbelix.sty.mgr.ScanManager;

import app.core.CleanerApp;

import java.io.File;

/**
 * The rescan card: for the user app installed or updated most recently since the app's first
 * start and since this card last showed, which has not been scanned yet.
 */
public class RescanPopChecker extends BasePopChecker {
    private ScanResultItem item;

    public RescanPopChecker(PopCheckerCallback callback) {
        super(callback);
    }

    @Override
    public String getRuleName() {
        return PopPrefKeys.rescan;
    }

    /** Off while the scan settings' new installs switch is off. */
    @Override
    public boolean isAvailable() {
        return ScanManager.getInstance().isScanNewInstallEnabled();
    }

    @Override
    public CheckerState check() {
        Context context = CleanerApp.getAppContext();
        // The cutoff is the later of the app's start time and this rule's last pop time, so a
        // package updated before either never brings up the card.
        long since = Math.max(MessageDispatcher.getStartTime(context), getLastPopTime(context, rule));
        PackageManager pm = context.getPackageManager();
        PackageInfo newest = null;
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // Only the FLAG_SYSTEM bit is tested, so updated system apps, which keep that flag,
            // are skipped as well.
            if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            // Both comparisons are strict: an update exactly at the cutoff is skipped, and on
            // equal times the first package in the list wins.
            if (info.lastUpdateTime > since && (newest == null || info.lastUpdateTime > newest.lastUpdateTime)) {
                newest = info;
            }
        }
        if (newest == null) {
            return CheckerState.FAILED;
        }
        String path = newest.applicationInfo.sourceDir;
        // The size is the APK file's length, or 0 when there is no source path; File.length() also
        // gives 0 for a missing file.
        long size = path != null ? new File(path).length() : 0L;
        item = ScanResultItem.forApp(ScanResultItem.TYPE_NONE, newest.packageName, newest.applicationInfo.loadLabel(pm),
                path, size, newest.lastUpdateTime);
        return CheckerState.SUCESS;
    }

    @Override
    public BasePopupCard createNotifier() {
        return new RescanPopCard(CleanerApp.getAppContext(), item);
    }
}
