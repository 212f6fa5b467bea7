package com.valbelix.sty.mgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvono.ui.ContextHolder;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.SizeFormatter;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;

/**
 * The scans' shared state: which feature ran last, the scan settings and the temperature unit.
 */
public class ScanManager {
    private static ScanManager instance;

    private static final String KEY_SCAN_COUNT = "security_scan_count";
    private static final String KEY_LAST_PROBLEMS = "security_scan_problems";

    private final SharedPreferences prefs;
    private AppEntity.ProcessType processType;
    private final ScanResult scanResult = new ScanResult();

    /** The outcome of the last security scan: how many problems it found. */
    public static class ScanResult {
        public int fondProblemNum;
    }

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

    /** The last security scan's outcome; the scan writes the problems it found into it. */
    public ScanResult getScanResult() {
        return scanResult;
    }

    /**
     * Records a finished security scan when its result page shows: the scan time (which the side
     * menu header shows), one more scan, and the problems it found.
     */
    public void onSecurityScanDone() {
        PrefsHelper.getInstance().putLong(PrefsHelper.PrefKey.LAST_SCAN_TIME, System.currentTimeMillis());
        prefs.edit()
                .putInt(KEY_SCAN_COUNT, prefs.getInt(KEY_SCAN_COUNT, 0) + 1)
                .putInt(KEY_LAST_PROBLEMS, scanResult.fondProblemNum)
                .apply();
    }

    /** The security scans so far: how many ran, the last one's problems and time, and the apps a scan covers. */
    public AppEntity.StatisticResult getStatisticResult() {
        AppEntity.StatisticResult result = new AppEntity.StatisticResult();
        result.scanCount = prefs.getInt(KEY_SCAN_COUNT, 0);
        result.problemCount = prefs.getInt(KEY_LAST_PROBLEMS, 0);
        result.lastScanTime = PrefsHelper.getInstance().getLong(PrefsHelper.PrefKey.LAST_SCAN_TIME, 0L);
        result.appCount = SizeFormatter.getInstalledApps(ContextHolder.get()).size();
        return result;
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
