package com.valbelix.sty.mgr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.SystemClock;

import com.lorvono.ui.ContextHolder;
import com.lorvono.ui.PrefsHelper;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;

/**
 * The scans' shared state: which feature ran last, the scan settings and the temperature unit.
 */
public class ScanManager {
    private static ScanManager instance;

    private final SharedPreferences prefs;
    private AppEntity.ProcessType processType;

    private ScanManager(Context context) {
        prefs = context.getSharedPreferences("scan_manager", Context.MODE_PRIVATE);
    }

    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager(ContextHolder.get());
        }
        return instance;
    }

    /** Drops the state of an earlier run. */
    public static synchronized void reset() {
        instance = null;
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager(context.getApplicationContext());
                }
            }
        }
    }

    public void setProcessType(AppEntity.ProcessType type) {
        processType = type;
    }

    public void setScanType(AppEntity.ProcessType type) {
        setProcessType(type);
    }

    public AppEntity.ProcessType getProcessType() {
        return processType;
    }

    /** Security scan settings (the scan settings screen): scan each newly installed app. */
    public boolean isScanNewInstallEnabled() {
        return prefs.getBoolean("scan_new_install", true);
    }

    public void setScanNewInstallEnabled(boolean enabled) {
        prefs.edit().putBoolean("scan_new_install", enabled).apply();
    }

    /** Security scan settings: include the running apps. */
    public boolean isScanRunningAppsEnabled() {
        return prefs.getBoolean("scan_running_apps", true);
    }

    public void setScanRunningAppsEnabled(boolean enabled) {
        prefs.edit().putBoolean("scan_running_apps", enabled).apply();
    }

    /** Security scan settings: look for apps that behave abnormally. */
    public boolean isScanAbnormalAppsEnabled() {
        return prefs.getBoolean("scan_abnormal_apps", true);
    }

    public void setScanAbnormalAppsEnabled(boolean enabled) {
        prefs.edit().putBoolean("scan_abnormal_apps", enabled).apply();
    }

    /** Security scan settings: put the risky apps found on the blacklist. */
    public boolean isAddToBlacklistEnabled() {
        return prefs.getBoolean("add_to_blacklist", false);
    }

    public void setAddToBlacklistEnabled(boolean enabled) {
        prefs.edit().putBoolean("add_to_blacklist", enabled).apply();
    }

    /** Security scan settings: include the system apps. */
    public boolean isScanSystemAppsEnabled() {
        return prefs.getBoolean("scan_system_apps", false);
    }

    public void setScanSystemAppsEnabled(boolean enabled) {
        prefs.edit().putBoolean("scan_system_apps", enabled).apply();
    }

    /** Whether auto scan is on (the settings screen's auto scan switch). */
    public boolean isAutoScanEnabled() {
        return prefs.getBoolean("auto_scan", false);
    }

    /**
     * Turns auto scan on: AutoScanReceiver runs every AutoScanReceiver.INTERVAL and tells the
     * user, by a notification, how many apps ran in that time.
     */
    public void startAutoScan() {
        prefs.edit().putBoolean("auto_scan", true).apply();
        Context context = ContextHolder.get();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AutoScanReceiver.INTERVAL, AutoScanReceiver.INTERVAL,
                autoScanIntent(context));
    }

    public void stopAutoScan() {
        prefs.edit().putBoolean("auto_scan", false).apply();
        Context context = ContextHolder.get();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(autoScanIntent(context));
    }

    private static PendingIntent autoScanIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AutoScanReceiver.class), 0);
    }

    /**
     * Whether the one-tap boost shortcut is on the home screen: a pinned shortcut where the
     * launcher tells (API 26+), otherwise what its installer recorded with setShortcutCreated.
     */
    public boolean isShortcutCreated() {
        if (prefs.getBoolean("shortcut_created", false)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcuts = ContextHolder.get().getSystemService(ShortcutManager.class);
            return shortcuts != null && !shortcuts.getPinnedShortcuts().isEmpty();
        }
        return false;
    }

    /** Recorded by whoever installs the one-tap boost shortcut. */
    public void setShortcutCreated(boolean created) {
        prefs.edit().putBoolean("shortcut_created", created).apply();
    }

    /** The side menu header's line: when the last security scan ran, or that none has yet. */
    public String getScanStatus() {
        Context context = ContextHolder.get();
        long last = PrefsHelper.getInstance().getLong(PrefsHelper.PrefKey.LAST_SCAN_TIME, 0L);
        if (last <= 0) {
            return context.getString(R.string.scan_status_never);
        }
        long days = (System.currentTimeMillis() - last) / (24 * 60 * 60 * 1000L);
        return context.getString(R.string.scan_status_days, days);
    }

    /** Whether temperatures show in Fahrenheit. */
    public boolean isTempToggleOn() {
        return prefs.getBoolean("temp_fahrenheit", false);
    }

    public void setTempToggleOn(boolean on) {
        prefs.edit().putBoolean("temp_fahrenheit", on).apply();
    }

    /** A Celsius temperature in the chosen unit. */
    public int convertTemp(int celsius) {
        return isTempToggleOn() ? Math.round(celsius * 9 / 5f + 32) : celsius;
    }

    public String getUnitText() {
        return isTempToggleOn() ? "°F" : "°C";
    }
}
