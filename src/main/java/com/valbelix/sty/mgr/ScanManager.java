/*
 * Keeps one process-wide instance holding scan settings and counts in a private preferences file,
 * the current feature type, and the state of two background scans. startScan runs the security
 * scan on its own thread through four stages (collect, virus, privacy, junk), stores results under
 * the instance lock and posts each stage's report to the main thread through report, which drops
 * posts from a scan that was reset or replaced; the delivered fields let setScanCallback replay
 * finished stages to a screen that joins late. scan runs the deep scan the same way for a
 * ScanListener, sharing listFiles, folders and pace.
 */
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
import com.lorvono.ui.SizeFormatter;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cl.data.AbstractJunkInfo;
import com.google.android.gms.cl.data.FileJunkInfo;
import com.google.android.gms.cl.manager.JunkManager;
import com.lorvono.ui.AppInfo;
import com.lorvono.ui.ItemType;
import com.lorvono.ui.RiskCountManager;
import com.lorvono.ui.ScanCallback;
import com.lorvono.ui.ScanListener;
import com.lorvono.ui.ScanPhase;
import com.lorvono.ui.ScanResultItem;
import com.lorvono.ui.ScanSession;
import com.lorvono.ui.ScanState;
import com.lorvono.ui.WhitelistStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The scans' shared state: which feature ran last, the scan settings and the temperature unit; the
 * deep (storage) scan; and the security scan of the installed apps, its results and its state.
 */
public class ScanManager {
    /**
     * Built by init or getInstance, whichever runs first; reset drops it, so the next getInstance
     * builds a fresh one with empty results.
     */
    private static ScanManager instance;

    private static final String KEY_SCAN_COUNT = "security_scan_count";
    private static final String KEY_LAST_PROBLEMS = "security_scan_problems";

    private final SharedPreferences prefs;
    /**
     * Null until a caller sets it; getScanResult picks the deep result only for DEEP_SCAN.
     */
    private AppEntity.ProcessType processType;
    private final ScanResult scanResult = new ScanResult();

    /** The outcome of the last security scan: how many problems it found. */
    public static class ScanResult {
        public int fondProblemNum;
    }

    private ScanManager(Context context) {
        // Settings, scan count, last problems and last state all live in this one private file.
        prefs = context.getSharedPreferences("scan_manager", Context.MODE_PRIVATE);
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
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
        // Does nothing once an instance exists, so a later init cannot change the context the
        // first one got.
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
        // Same as setProcessType; both names set the one field.
        setProcessType(type);
    }

    public AppEntity.ProcessType getProcessType() {
        return processType;
    }

    /** The last security scan's outcome; the scan writes the problems it found into it. */
    public ScanResult getScanResult() {
        // The deep scan keeps its own, for the result page opened with DEEP_SCAN.
        return processType == AppEntity.ProcessType.DEEP_SCAN ? deepResult : scanResult;
    }

    /**
     * Records a finished security scan when its result page shows: the scan time (which the side
     * menu header shows), one more scan, and the problems it found.
     */
    public void onSecurityScanDone() {
        // Reads the problem count the security scan wrote into scanResult at its end, so it must
        // run after that scan finished; called twice, it counts two scans. Example: a stored count
        // of 3 becomes 4.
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
        // The app count is of apps installed now, as SizeFormatter lists them, not of the apps the
        // last scan saw.
        result.appCount = SizeFormatter.getInstalledApps(ContextHolder.get()).size();
        return result;
    }

    /** Security scan settings (the scan settings screen): scan each newly installed app. */
    public boolean isScanNewInstallEnabled() {
        // The first three settings default to on, the blacklist and system-app settings to off,
        // until the user changes them.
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
        // The flag is saved before the alarm is set because AutoScanReceiver checks it on every
        // run.
        prefs.edit().putBoolean("auto_scan", true).apply();
        Context context = ContextHolder.get();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device and setInexactRepeating lets the system shift
        // the runs, so the first run comes roughly one INTERVAL from now and later ones roughly
        // every INTERVAL.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AutoScanReceiver.INTERVAL, AutoScanReceiver.INTERVAL,
                autoScanIntent(context));
    }

    public void stopAutoScan() {
        prefs.edit().putBoolean("auto_scan", false).apply();
        Context context = ContextHolder.get();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because autoScanIntent rebuilds an equal PendingIntent: same receiver
        // component and request code 0.
        alarms.cancel(autoScanIntent(context));
    }

    private static PendingIntent autoScanIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AutoScanReceiver.class), 0);
    }

    /**
     * Whether the one-tap boost shortcut is on the home screen: a pinned shortcut, where the
     * launcher tells (API 26+).
     */
    public boolean isShortcutCreated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcuts = ContextHolder.get().getSystemService(ShortcutManager.class);
            // Any pinned shortcut of this app counts; below API 26 the answer is always false.
            return shortcuts != null && !shortcuts.getPinnedShortcuts().isEmpty();
        }
        return false;
    }

    /** The side menu header's line: when the last security scan ran, or that none has yet. */
    public String getScanStatus() {
        Context context = ContextHolder.get();
        long last = PrefsHelper.getInstance().getLong(PrefsHelper.PrefKey.LAST_SCAN_TIME, 0L);
        if (last <= 0) {
            return context.getString(R.string.scan_status_never);
        }
        // Whole days since the last scan, rounded down: a scan 36 hours ago gives 1, one 20 hours
        // ago gives 0.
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
        // Multiplies as int, then divides as float before rounding: 37 °C gives 333, / 5 = 66.6, +
        // 32 = 98.6, shown as 99 °F; 100 °C gives 212.
        return isTempToggleOn() ? Math.round(celsius * 9 / 5f + 32) : celsius;
    }

    public String getUnitText() {
        return isTempToggleOn() ? "°F" : "°C";
    }
    // ------------------------------------------------------------------------------------------
    // Shared by the deep and the security scan

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The root's own entries are at depth 1 and each folder adds one, stopping past 12: a file
     * with 11 folders between it and the root is listed, one with 12 is not.
     */
    private static final int MAX_DEPTH = 12;
    /** Least time each stage of a scan is shown, so its animation can play; tests lower it. */
    private static volatile long minStageMillis = 1200;

    private final Context appContext;
    /**
     * Written by whichever scan finished last, so its meaning follows that scan.
     */
    private long lastScannedCount;

    public static void setMinStageMillis(long millis) {
        // Negative values become 0, which makes pace return at once.
        minStageMillis = Math.max(0, millis);
    }

    /**
     * How many things the last scan looked at: files for the deep scan, apps for the security
     * scan.
     */
    public long getTotalSize() {
        return lastScannedCount;
    }

    private static void post(Runnable r) {
        // Every report and listener call goes through this handler, so callbacks run on the main
        // thread in the order they were posted.
        MAIN.post(r);
    }

    /** Waits out the rest of a stage's least time; false when the scan was stopped meanwhile. */
    private static boolean pace(long stageStart, Cancellable task) {
        // Sleeps in slices of at most 50 ms so a cancel is noticed quickly: for a stage that began
        // 500 ms ago with the default 1200, about 700 ms are waited in 14 slices; a stage that
        // already took longer waits not at all.
        long rest = minStageMillis - (System.currentTimeMillis() - stageStart);
        while (rest > 0 && !task.isCancelled()) {
            try {
                Thread.sleep(Math.min(rest, 50));
            } catch (InterruptedException e) {
                // An interrupt ends the wait and counts as stopped.
                return false;
            }
            rest = minStageMillis - (System.currentTimeMillis() - stageStart);
        }
        return !task.isCancelled();
    }

    private interface Cancellable {
        boolean isCancelled();
    }

    /** Every file under root, depth first, without following links, at most maxDepth deep. */
    private static void listFiles(File dir, int depth, int maxDepth, List<File> out, Cancellable task) {
        if (depth > maxDepth || task.isCancelled()) {
            return;
        }
        // listFiles answers null for folders it cannot read, and those are skipped without a
        // report.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Sorting by path gives the same order on every run, so progress paths and result lists
        // come out in a stable order.
        Arrays.sort(children);
        for (File c : children) {
            // Entries FileJunkInfo.isSymlink flags are dropped before the directory test, so a
            // linked folder is never descended into.
            if (FileJunkInfo.isSymlink(c)) {
                continue;
            }
            if (c.isDirectory()) {
                listFiles(c, depth + 1, maxDepth, out, task);
            } else if (c.isFile()) {
                out.add(c);
            }
        }
    }

    /** The folder names between root and the file, lower-cased; empty when f is not under root. */
    private static List<String> folders(File root, File f) {
        List<String> names = new ArrayList<>();
        File p = f.getParentFile();
        // Walks parents up to the root, adding each name at the front: root /sdcard and file
        // /sdcard/Android/data/a/cache/x.png give android, data, a, cache. File.equals compares
        // paths as written, so root and f must use the same path form.
        while (p != null && !p.equals(root)) {
            names.add(0, p.getName().toLowerCase(Locale.US));
            p = p.getParentFile();
        }
        // Reaching null means the root was never met, so the partial names are discarded.
        if (p == null) {
            names.clear();
        }
        return names;
    }

    // ------------------------------------------------------------------------------------------
    // Security scan: the rule that judges an installed app

    /** Dangerous permissions counted by the risk rule. */
    static final String[] SENSITIVE_PERMISSIONS = {
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW,
            "android.permission.REQUEST_INSTALL_PACKAGES"};
    /** An app that asks for this many of SENSITIVE_PERMISSIONS or more is risky. */
    public static final int RISK_PERMISSION_COUNT = 5;

    /**
     * The security scan's rule for one app (installed, or an .apk file), from what it asks of the
     * system:
     * <ul>
     * <li>VIRUS: it may send text messages (SEND_SMS), starts itself when the phone boots
     * (RECEIVE_BOOT_COMPLETED), and may draw over other apps or install apps (SYSTEM_ALERT_WINDOW
     * or REQUEST_INSTALL_PACKAGES): the make-up of the SMS-fraud trojans that run hidden;</li>
     * <li>RISK: otherwise, when it is built debuggable (ApplicationInfo.FLAG_DEBUGGABLE, which no
     * store release has) or asks for RISK_PERMISSION_COUNT or more of SENSITIVE_PERMISSIONS;</li>
     * <li>anything else is neither: ScanResultItem.TYPE_NONE.</li>
     * </ul>
     * The package must have been read with PackageManager.GET_PERMISSIONS.
     */
    public static int judgeApp(PackageInfo info) {
        // A package with no requested permissions gets an empty set, so only the debuggable flag
        // can then make it RISK.
        ApplicationInfo ai = info.applicationInfo;
        Set<String> asked = new HashSet<>();
        if (info.requestedPermissions != null) {
            asked.addAll(Arrays.asList(info.requestedPermissions));
        }
        boolean sendsSms = asked.contains(Manifest.permission.SEND_SMS);
        boolean startsAtBoot = asked.contains(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        boolean takesOver = asked.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                || asked.contains("android.permission.REQUEST_INSTALL_PACKAGES");
        // The virus test runs first, so an app that matches it is never also counted as RISK.
        if (sendsSms && startsAtBoot && takesOver) {
            return ItemType.VIRUS.getValue();
        }
        // No ApplicationInfo is read as not debuggable.
        boolean debuggable = ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Example: asking for READ_SMS, READ_CONTACTS, CAMERA, RECORD_AUDIO and
        // ACCESS_FINE_LOCATION makes 5 and so RISK; any four of them alone stay TYPE_NONE.
        int sensitive = 0;
        for (String p : SENSITIVE_PERMISSIONS) {
            if (asked.contains(p)) {
                sensitive++;
            }
        }
        if (debuggable || sensitive >= RISK_PERMISSION_COUNT) {
            return ItemType.RISK.getValue();
        }
        return ScanResultItem.TYPE_NONE;
    }

    /** Permissions that let an app read what the app lock should guard. */
    private static final String[] PRIVATE_DATA_PERMISSIONS = {
            Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private static boolean readsPrivateData(PackageInfo info) {
        // No requested permissions means no private data; one match among the four is enough.
        if (info.requestedPermissions == null) {
            return false;
        }
        List<String> asked = Arrays.asList(info.requestedPermissions);
        for (String p : PRIVATE_DATA_PERMISSIONS) {
            if (asked.contains(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The privacy stage's rule for a file on storage: a browser record when one of its folders is
     * named after a browser (the name holds "browser"); a search record when its name holds
     * "search" together with "history" or "record", or one of its folders is named
     * "search_history" or "searchhistory". Answers "browser", "search" or null.
     */
    static String privacyKind(File root, File f) {
        List<String> dirs = folders(root, f);
        // The browser test covers every folder before any search test, so a search history file
        // inside a browser folder counts as browser. Example:
        // root/download/mybrowser/search_history.txt gives browser, root/notes/searchrecord.db
        // gives search.
        for (String d : dirs) {
            if (d.contains("browser")) {
                return "browser";
            }
        }
        // Only the file name is lower-cased here; folders has already lower-cased the folder
        // names.
        String name = f.getName().toLowerCase(Locale.US);
        if (name.contains("search") && (name.contains("history") || name.contains("record"))) {
            return "search";
        }
        for (String d : dirs) {
            if (d.equals("search_history") || d.equals("searchhistory")) {
                return "search";
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Security scan: state and results

    private static final String KEY_LAST_STATE = "security_last_state";

    /**
     * Read and written on the main thread; the scan thread reads it only inside posted reports.
     */
    private ScanCallback scanCallback;
    /**
     * The run whose reports count; report compares against it, so clearing or replacing it
     * silences the old thread's pending posts.
     */
    private volatile SecurityScan securityScan;
    /**
     * Written on the main thread by startScan, resetScan and the final report.
     */
    private ScanState securityState = ScanState.IDLE;
    private boolean scanInterrupted;
    /**
     * Keyed by package name in the order found, virus entries before risk entries; guarded by this
     * instance's lock like the other result fields.
     */
    private final Map<String, ScanResultItem> scanResults = new LinkedHashMap<>();
    private final List<ScanResultItem> virusList = new ArrayList<>();
    private int extraVirusCount;
    private final List<String> browserRecords = new ArrayList<>();
    private final List<String> searchRecords = new ArrayList<>();
    /**
     * Set in startScan on the main thread only; resetScan leaves it as it is.
     */
    private int shearPlateSize;
    private long garbageSize;
        /** Stages whose report has reached the screen (main thread only): 1 collected, 2 virus, 3 privacy, 4 junk. */
    private int deliveredStep;
    /**
     * The same maps handed to the callback at stage 2, kept to replay them to a callback set
     * later.
     */
    private Map<String, ScanResultItem> deliveredVirus = Collections.emptyMap();
    private Map<String, ScanResultItem> deliveredSuggest = Collections.emptyMap();
    private int deliveredPrivacy;

    /**
     * Starts the security scan on its own thread: the installed apps are judged by judgeApp (and
     * .apk files on storage with it), then the privacy traces are counted (the clipboard,
     * privacyKind), then the junk on storage is measured (JunkManager). Reports go to the
     * ScanCallback on the main thread. While a scan runs, this does nothing: a screen that opens
     * again rejoins it through setScanCallback. Call it on the main thread.
     */
    public void startScan() {
        // A second call during a run returns here, so a running scan is never restarted or
        // doubled.
        if (isSecurityScanning()) {
            return;
        }
        // Results are cleared under the lock because the getters read them from any thread.
        synchronized (this) {
            scanResults.clear();
            virusList.clear();
            extraVirusCount = 0;
            browserRecords.clear();
            searchRecords.clear();
            garbageSize = 0;
            scanInterrupted = false;
        }
        // The delivered fields are used on the main thread only, so they need no lock.
        deliveredStep = 0;
        deliveredVirus = Collections.emptyMap();
        deliveredSuggest = Collections.emptyMap();
        deliveredPrivacy = 0;
        // The clipboard is read here, on the main thread, where ClipboardManager may be used.
        ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        shearPlateSize = clipboard != null && clipboard.hasPrimaryClip() ? 1 : 0;
        // The old state is kept so the callback hears the real transition, for example SAFE to
        // SCANNING.
        ScanState previous = securityState;
        securityState = ScanState.SCANNING;
        SecurityScan scan = new SecurityScan();
        // Assigned before the thread starts, so the thread's first report already matches it.
        securityScan = scan;
        ScanCallback cb = scanCallback;
        if (cb != null) {
            cb.onScanStateChanged(previous, ScanState.SCANNING);
        }
        new Thread(scan, "SecurityScan").start();
    }

    /**
     * Sets who hears the security scan. When a scan is already running, the stages already
     * reported are told again to the new callback, so a screen that opens again catches up.
     * Call it on the main thread.
     */
    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
        // Without a running scan there is nothing to replay: a finished scan has already cleared
        // securityScan, so stage 4 is never replayed.
        if (callback == null || !isSecurityScanning()) {
            return;
        }
        // Example: a screen that opens after stage 2 was delivered hears FINISHED, then the two
        // result maps and onVirusScanDone, but no privacy report until the thread posts it.
        if (deliveredStep >= 1) {
            callback.onScanPhaseChanged(ScanPhase.FINISHED);
        }
        if (deliveredStep >= 2) {
            callback.onScanResults(deliveredVirus, deliveredSuggest, 0);
            callback.onVirusScanDone();
        }
        if (deliveredStep >= 3) {
            callback.onPrivacyScanDone(deliveredPrivacy);
        }
    }

    /**
     * Drops the callback if it is still the given one, so a screen that closes after a newer one
     * opened leaves the newer one hearing the scan.
     */
    public void removeScanCallback(ScanCallback callback) {
        // Compared by identity, so only the exact object that was set is removed.
        if (scanCallback == callback) {
            scanCallback = null;
        }
    }

    /**
     * Ends the security scan's run: a scan still running is stopped (isScanInterrupted then
     * answers true) and the callback is dropped. With keepResults the results found so far stay
     * for the results screen; without, they are cleared.
     */
    public void resetScan(boolean keepResults) {
        SecurityScan scan = securityScan;
        // Only a scan still in progress is stopped; after a scan finished securityScan is null, so
        // its end state and isScanInterrupted stay as they were.
        if (scan != null) {
            // Setting the flag first lets the thread stop at its next check and makes report drop
            // anything it has already posted.
            scan.cancelled = true;
            securityScan = null;
            synchronized (this) {
                scanInterrupted = true;
            }
            securityState = ScanState.IDLE;
        }
        scanCallback = null;
        // shearPlateSize and the delivered fields are left here; startScan resets them.
        if (!keepResults) {
            synchronized (this) {
                scanResults.clear();
                virusList.clear();
                extraVirusCount = 0;
                browserRecords.clear();
                searchRecords.clear();
                garbageSize = 0;
            }
        }
    }

    public boolean isSecurityScanning() {
        SecurityScan scan = securityScan;
        // The cancelled check keeps a stopped run from counting even while the field still names
        // it; the state check makes the answer false once an end state is set.
        return scan != null && !scan.cancelled && securityState == ScanState.SCANNING;
    }

    /** SCANNING while the security scan runs; otherwise how the last one ended (IDLE if none). */
    public ScanState getSecurityScanState() {
        return securityState;
    }

    public synchronized boolean isScanInterrupted() {
        return scanInterrupted;
    }

    /** The state the last finished security scan ended in ("SAFE", "WARNING", "DANGER"), "" if none. */
    public String getLastState() {
        // Holds the name of the last finished scan's ScanState, written on the scan thread just
        // before its final report.
        return prefs.getString(KEY_LAST_STATE, "");
    }

    /** Virus and risky apps of the last security scan, by package name (a copy, never null). */
    public synchronized Map<String, ScanResultItem> getScanResults() {
        // Copies are returned so callers can iterate while the scan thread keeps writing under the
        // lock.
        return new LinkedHashMap<>(scanResults);
    }

    /** Installed apps judged a virus (a copy). */
    public synchronized List<ScanResultItem> getVirusList() {
        return new ArrayList<>(virusList);
    }

    /** Harmful .apk files found on storage (not installed). */
    public synchronized int getExtraVirusCount() {
        return extraVirusCount;
    }

    /** Installed apps judged risky. */
    public synchronized int getRiskCount() {
        int count = 0;
        // Counts on each call by walking the map; virus entries are not counted here.
        for (ScanResultItem item : scanResults.values()) {
            if (item.getType() == ItemType.RISK.getValue()) {
                count++;
            }
        }
        return count;
    }

    /** Viruses (installed and .apk files) and risky apps. */
    public synchronized int getThreatCount() {
        // Example: 2 installed viruses, 1 harmful .apk file and 3 risky apps give 6.
        return virusList.size() + extraVirusCount + getRiskCount();
    }

    /** Paths of the browser records found (a copy). */
    public synchronized List<String> getBrowserRecords() {
        return new ArrayList<>(browserRecords);
    }

    /** Paths of the search records found (a copy). */
    public synchronized List<String> getSearchRecords() {
        return new ArrayList<>(searchRecords);
    }

    /** 1 when the clipboard held something at the scan, else 0. */
    public int getShearPlateSize() {
        return shearPlateSize;
    }

    /** Bytes of junk the last security scan found. */
    public synchronized long getGarbageSize() {
        return garbageSize;
    }

    /**
     * Removes apps from the results (the user deleted them on the results screen): each one still
     * installed is handed to the system's uninstall screen, and the risk count drops.
     */
    public void removeItems(List<ScanResultItem> items) {
        List<String> toUninstall = new ArrayList<>();
        synchronized (this) {
            // Iterates over a copy of the argument, so the caller's list may be one that this
            // removal changes; items without a package name are skipped.
            for (ScanResultItem item : new ArrayList<>(items)) {
                String pkg = item.getPackageName();
                if (pkg == null) {
                    continue;
                }
                scanResults.remove(pkg);
                // Walks backwards so removing an entry does not shift the ones still to be
                // visited.
                for (int i = virusList.size() - 1; i >= 0; i--) {
                    if (pkg.equals(virusList.get(i).getPackageName())) {
                        virusList.remove(i);
                    }
                }
                // The install check is done under the lock, but the uninstall screens are opened
                // only after it is released.
                if (isInstalled(pkg)) {
                    toUninstall.add(pkg);
                }
            }
        }
        // The count drops at once, before the user confirms any uninstall; a cancelled uninstall
        // does not bring the app back into the results.
        RiskCountManager.getInstance(appContext).setRiskCount(getThreatCount());
        for (String pkg : toUninstall) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkg, null));
            // NEW_TASK is required because appContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            appContext.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Runs a report on the main thread, if this scan is still the current one. */
    private void report(final SecurityScan scan, final Runnable r) {
        post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs on the main thread, not when it was made, so a reset
                // between the two still drops it.
                if (scan == securityScan && !scan.cancelled) {
                    r.run();
                }
            }
        });
    }

    private final class SecurityScan implements Runnable, Cancellable {
        volatile boolean cancelled;

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Percent bands: stage 2 fills 0 to 40, stage 3 40 to 70, stage 4 70 to 99, and the end
         * sends 100; a null path updates only the percent.
         */
        private void progress(final float percent, final String path) {
            report(this, new Runnable() {
                @Override
                public void run() {
                    ScanCallback cb = scanCallback;
                    if (cb != null) {
                        if (path != null) {
                            cb.onScanPath(path);
                        }
                        cb.onProgress(percent);
                    }
                }
            });
        }

        @Override
        public void run() {
            // Settings and names are read once, so a setting changed mid-scan applies from the
            // next scan.
            PackageManager pm = appContext.getPackageManager();
            String own = appContext.getPackageName();
            boolean withSystem = isScanSystemAppsEnabled();
            // Stages 1 and 2 share this start time, so their combined time is paced, not each
            // alone.
            long stage = System.currentTimeMillis();
            report(this, new Runnable() {
                @Override
                public void run() {
                    ScanCallback cb = scanCallback;
                    if (cb != null) {
                        cb.onScanPhaseChanged(ScanPhase.COLLECTING);
                    }
                }
            });
            // 1. The user's installed apps (and the system apps when the scan settings include
            // them), and the files on storage the later stages look at.
            List<PackageInfo> apps = new ArrayList<>();
            // GET_PERMISSIONS fills requestedPermissions, which judgeApp and readsPrivateData
            // need.
            for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                ApplicationInfo ai = info.applicationInfo;
                // Updated system apps count as system too; this app's own package is always
                // skipped.
                boolean system = ai != null && (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
                if ((!system || withSystem) && !own.equals(info.packageName)) {
                    apps.add(info);
                }
            }
            File root = JunkManager.getStorageRoot();
            List<File> files = new ArrayList<>();
            // Without a readable storage root the file list stays empty, so .apk checks, privacy
            // records and per-file progress all see nothing.
            if (root != null && root.isDirectory()) {
                listFiles(root, 1, MAX_DEPTH, files, this);
            }
            // Listing storage can take long, so cancellation is checked again before anything is
            // reported.
            if (cancelled) {
                return;
            }
            report(this, new Runnable() {
                @Override
                public void run() {
                    // deliveredStep advances only inside the report, so it counts what the main
                    // thread actually handed on.
                    deliveredStep = 1;
                    ScanCallback cb = scanCallback;
                    if (cb != null) {
                        cb.onScanPhaseChanged(ScanPhase.FINISHED);
                    }
                }
            });

            // 2. Virus: every app, then every .apk file, by judgeApp.
            final Map<String, ScanResultItem> virus = new LinkedHashMap<>();
            final Map<String, ScanResultItem> suggest = new LinkedHashMap<>();
            List<AppEntity> scanned = new ArrayList<>();
            List<AppInfo> lockable = new ArrayList<>();
            int virusFiles = 0;
            List<File> apks = new ArrayList<>();
            for (File f : files) {
                if (f.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                    apks.add(f);
                }
            }
            // At least 1 so an empty scan does not divide by zero. Example: 30 apps and 10 .apk
            // files make 40 steps; after 20 of them progress is 40 × 20 / 40 = 20.
            int steps = Math.max(1, apps.size() + apks.size());
            int done = 0;
            for (PackageInfo info : apps) {
                if (cancelled) {
                    return;
                }
                ApplicationInfo ai = info.applicationInfo;
                // The label falls back to the package name when there is no ApplicationInfo.
                String label = ai != null ? String.valueOf(ai.loadLabel(pm)) : info.packageName;
                scanned.add(new AppEntity(info.packageName, label, info.lastUpdateTime));
                if (readsPrivateData(info)) {
                    lockable.add(new AppInfo(info.packageName, label));
                }
                // Whitelisted apps still enter the scanned and lockable lists; only the judgement
                // is skipped.
                if (!WhitelistStore.getInstance().isWhitelisted(info.packageName)) {
                    int type = judgeApp(info);
                    if (type != ScanResultItem.TYPE_NONE) {
                        String path = ai != null ? ai.sourceDir : null;
                        // The size is the installed .apk file's length; 0 when no source path is
                        // known.
                        long size = path != null ? new File(path).length() : 0;
                        ScanResultItem item = ScanResultItem.forApp(type, info.packageName, label, path, size, info.firstInstallTime);
                        (type == ItemType.VIRUS.getValue() ? virus : suggest).put(info.packageName, item);
                    }
                }
                done++;
                progress(40f * done / steps, ai != null ? ai.sourceDir : info.packageName);
            }
            for (File apk : apks) {
                if (cancelled) {
                    return;
                }
                // An archive the system cannot parse gives null and is skipped; only VIRUS counts
                // for files, so a risky .apk file is not reported.
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
                if (archive != null && !WhitelistStore.getInstance().isWhitelisted(archive.packageName)
                        && judgeApp(archive) == ItemType.VIRUS.getValue()) {
                    virusFiles++;
                }
                done++;
                progress(40f * done / steps, apk.getAbsolutePath());
            }
            // ScanSession receives every app looked at, not only the flagged ones.
            ScanSession.getInstance().set(scanned, lockable);
            synchronized (ScanManager.this) {
                scanResults.putAll(virus);
                scanResults.putAll(suggest);
                virusList.addAll(virus.values());
                extraVirusCount = virusFiles;
                // Counts installed apps only, not .apk files.
                lastScannedCount = apps.size();
            }
            // When pace reports a stop the thread ends; results already stored stay until
            // startScan or resetScan(false) clears them.
            if (!pace(stage, this)) {
                return;
            }
            report(this, new Runnable() {
                @Override
                public void run() {
                    deliveredStep = 2;
                    // The thread never changes these maps after this point, so the main thread can
                    // hold them for replay.
                    deliveredVirus = virus;
                    deliveredSuggest = suggest;
                    ScanCallback cb = scanCallback;
                    if (cb != null) {
                        cb.onScanResults(virus, suggest, 0);
                        cb.onVirusScanDone();
                    }
                }
            });

            // 3. Privacy: the clipboard (read in startScan) and the records privacyKind names.
            stage = System.currentTimeMillis();
            List<String> browser = new ArrayList<>();
            List<String> search = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (cancelled) {
                    return;
                }
                File f = files.get(i);
                String kind = privacyKind(root, f);
                if ("browser".equals(kind)) {
                    browser.add(f.getAbsolutePath());
                } else if ("search".equals(kind)) {
                    search.add(f.getAbsolutePath());
                }
                // Progress is posted every 50th file, starting with the first: with 1000 files,
                // file 500 gives 40 + 30 × 500 / 1000 = 55.
                if (i % 50 == 0) {
                    progress(40f + 30f * i / Math.max(1, files.size()), f.getAbsolutePath());
                }
            }
            final int privacyCount;
            synchronized (ScanManager.this) {
                browserRecords.addAll(browser);
                searchRecords.addAll(search);
                // Example: 3 browser records, 2 search records and a clip on the clipboard give 6.
                privacyCount = browser.size() + search.size() + shearPlateSize;
            }
            progress(70f, null);
            if (!pace(stage, this)) {
                return;
            }
            report(this, new Runnable() {
                @Override
                public void run() {
                    deliveredStep = 3;
                    deliveredPrivacy = privacyCount;
                    ScanCallback cb = scanCallback;
                    if (cb != null) {
                        cb.onPrivacyScanDone(privacyCount);
                    }
                }
            });

            // 4. Junk on storage, as the junk cleaner finds it.
            stage = System.currentTimeMillis();
            // Single-element arrays act as counters the anonymous listener can change, since it
            // can only capture final locals.
            final long[] junk = {0};
            final int[] seen = {0};
            final int total = Math.max(1, files.size());
            JunkManager.scan(appContext, new JunkManager.ScanListener() {
                @Override
                public void onScanPath(String path) {
                    seen[0]++;
                    if (seen[0] % 20 == 0) {
                        // Scaled by the file count from stage 1 and capped at 29, so the band
                        // stays below 99 even when JunkManager reports more paths than were
                        // listed: with 2000 files, the 1000th path gives 70 + 14.5 = 84.5.
                        progress(70f + Math.min(29f, 29f * seen[0] / total), path);
                    }
                }

                @Override
                public void onJunkFound(AbstractJunkInfo item) {
                    junk[0] += item.getFileSize();
                }

                @Override
                public boolean isCancelled() {
                    // Hands the scan's cancel flag to JunkManager each time it asks.
                    return cancelled;
                }
            });
            if (cancelled) {
                return;
            }
            final long junkSize = junk[0];
            synchronized (ScanManager.this) {
                garbageSize = junkSize;
            }
            progress(100f, null);
            if (!pace(stage, this)) {
                return;
            }

            // The end: the state, the risk count and the problem count.
            final int threats = getThreatCount();
            final ScanState end;
            // Any virus gives DANGER, else any risky app gives WARNING, else SAFE; privacy records
            // and junk never change the state.
            if (virus.size() + virusFiles > 0) {
                end = ScanState.DANGER;
            } else if (!suggest.isEmpty()) {
                end = ScanState.WARNING;
            } else {
                end = ScanState.SAFE;
            }
            prefs.edit().putString(KEY_LAST_STATE, end.name()).apply();
            // Example: 2 threats, 6 privacy items and some junk give 2 + 6 + 1 = 9; junk counts as
            // one problem whatever its size.
            scanResult.fondProblemNum = threats + privacyCount + (junkSize > 0 ? 1 : 0);
            RiskCountManager.getInstance(appContext).setRiskCount(threats);
            report(this, new Runnable() {
                @Override
                public void run() {
                    deliveredStep = 4;
                    // isSecurityScanning stays true until this runs, since it needs securityScan
                    // set and the state SCANNING; if the scan was reset first, this report is
                    // dropped and the IDLE that resetScan set stands.
                    securityState = end;
                    securityScan = null;
                    ScanCallback cb = scanCallback;
                    if (cb != null) {
                        // Junk is reported before the state change, so a listener that changes
                        // screens on the state already has the size.
                        cb.onGarbageScanDone(junkSize);
                        cb.onScanStateChanged(ScanState.SCANNING, end);
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------------------------------
    // Deep scan: every file on storage

    public static final String JUNK_AD = "ad";
    public static final String JUNK_APP_CACHE = "app_cache";
    public static final String JUNK_THUMBNAIL = "thumbnail";
    public static final String JUNK_TEMP = "temp";
    public static final String JUNK_LOG = "log";
    public static final String JUNK_APK = "apk";

    /** Folder names that ad libraries keep their downloads in. */
    static final Set<String> AD_FOLDERS = new HashSet<>(Arrays.asList(
            "ad", "ads", ".ad", ".ads", "adcache", ".adcache", "ad_cache", "admob", "adnet", "splashad", "splash_ad"));

    /**
     * The running deep scan, or null; scan makes a new one only when this is null or cancelled.
     */
    private volatile DeepScan deepScan;
    private ScanState deepState = ScanState.IDLE;
    /**
     * Written on the main thread by the deep scan's final post and by setDeepProblemCount.
     */
    private final ScanResult deepResult = new ScanResult();

    /**
     * The deep scan's rule for one file under root, answering its junk category or null:
     * JUNK_AD when one of its folders has an ad-cache name (AD_FOLDERS); JUNK_APP_CACHE inside
     * Android/data/(app)/cache; JUNK_THUMBNAIL inside a ".thumbnails" folder; JUNK_TEMP for .tmp,
     * .temp and .bak files; JUNK_LOG for .log files; JUNK_APK for .apk files (installers left
     * behind). Everything else is not junk.
     */
    public static String classifyFile(File root, File f) {
        // Rules are tried in order and the first wins, so an .apk inside an ad folder is JUNK_AD
        // and never reaches judgeApp.
        List<String> dirs = folders(root, f);
        for (String d : dirs) {
            if (AD_FOLDERS.contains(d)) {
                return JUNK_AD;
            }
        }
        // Folder names are lower-cased, so Android/data/com.app/cache/x matches;
        // Android/data/com.app/files/cache/x does not, since its fourth folder is files.
        if (dirs.size() >= 4 && dirs.get(0).equals("android") && dirs.get(1).equals("data") && dirs.get(3).equals("cache")) {
            return JUNK_APP_CACHE;
        }
        if (dirs.contains(".thumbnails")) {
            return JUNK_THUMBNAIL;
        }
        // The extension test ignores case: app.APK is JUNK_APK.
        String name = f.getName().toLowerCase(Locale.US);
        if (name.endsWith(".tmp") || name.endsWith(".temp") || name.endsWith(".bak")) {
            return JUNK_TEMP;
        }
        if (name.endsWith(".log")) {
            return JUNK_LOG;
        }
        if (name.endsWith(".apk")) {
            return JUNK_APK;
        }
        return null;
    }

    /**
     * Starts the deep scan on its own thread: it lists every file under the storage root
     * (JunkManager.getStorageRoot(), at most MAX_DEPTH folders deep, links not followed), then
     * looks at each in turn by classifyFile. An .apk file that judgeApp finds a virus is listed as
     * a virus (ItemType.VIRUS) instead of junk. Ad-cache files go to the ad list, other junk to the
     * system list. Reports go to the listener on the main thread. A scan already running keeps
     * running and reports to the new listener instead.
     */
    public void scan(ScanListener listener) {
        DeepScan running = deepScan;
        // A live scan keeps running; only its listener is swapped, so the old listener hears
        // nothing more.
        if (running != null && !running.cancelled) {
            running.listener = listener;
            return;
        }
        DeepScan scan = new DeepScan(listener);
        // Set before the thread starts; an earlier cancelled thread may still be running, but its
        // posts are dropped.
        deepScan = scan;
        deepState = ScanState.SCANNING;
        new Thread(scan, "DeepScan").start();
    }

    /** Stops the deep scan; its listener hears nothing more. */
    public void stopDeepScan() {
        DeepScan scan = deepScan;
        // Cleared first so isDeepScanning turns false at once; the state goes to IDLE only when a
        // scan existed, and deepResult is kept.
        deepScan = null;
        if (scan != null) {
            scan.cancelled = true;
            scan.listener = null;
            deepState = ScanState.IDLE;
        }
    }

    public boolean isDeepScanning() {
        DeepScan scan = deepScan;
        return scan != null && !scan.cancelled;
    }

    /** After the user deleted some of what the deep scan found: the problems left. */
    public void setDeepProblemCount(int count) {
        // Negative counts become 0.
        deepResult.fondProblemNum = Math.max(0, count);
    }

    /**
     * The deep scan's state: SCANNING while it runs; after it, DANGER when it found a harmful .apk,
     * WARNING when it found junk, SAFE when nothing; IDLE before the first.
     */
    public ScanState getScanState() {
        return deepState;
    }

    private final class DeepScan implements Runnable, Cancellable {
        volatile boolean cancelled;
        volatile ScanListener listener;

        DeepScan(ScanListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        private void send(final Runnable r) {
            final DeepScan self = this;
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, so a stop between posting and running drops it;
                    // the runnable then reads the current listener.
                    if (!self.cancelled && self.listener != null) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void run() {
            // One start time for the whole scan, so the deep scan as a whole takes at least
            // minStageMillis.
            long start = System.currentTimeMillis();
            PackageManager pm = appContext.getPackageManager();
            File root = JunkManager.getStorageRoot();
            List<File> files = new ArrayList<>();
            if (root != null && root.isDirectory()) {
                listFiles(root, 1, MAX_DEPTH, files, this);
            }
            final List<ScanResultItem> system = new ArrayList<>();
            final List<ScanResultItem> ads = new ArrayList<>();
            long adBytes = 0;
            int lastPercent = -1;
            // 0 lets the first file's time check pass; the first file is reported anyway, since
            // lastPercent starts at -1.
            long lastPath = 0;
            final int total = files.size();
            for (int i = 0; i < total; i++) {
                if (cancelled) {
                    return;
                }
                File f = files.get(i);
                String category = classifyFile(root, f);
                ScanResultItem item = null;
                if (JUNK_APK.equals(category)) {
                    // Only files classified as JUNK_APK are parsed as packages; a parse failure
                    // gives null and the file stays ordinary APK junk.
                    PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
                    if (archive != null && judgeApp(archive) == ItemType.VIRUS.getValue()) {
                        CharSequence label = archive.packageName;
                        if (archive.applicationInfo != null) {
                            // Pointing the source paths at the file lets loadLabel read the label
                            // from the archive.
                            archive.applicationInfo.sourceDir = f.getAbsolutePath();
                            archive.applicationInfo.publicSourceDir = f.getAbsolutePath();
                            label = archive.applicationInfo.loadLabel(pm);
                        }
                        item = ScanResultItem.forApp(ItemType.VIRUS.getValue(), archive.packageName, label,
                                f.getAbsolutePath(), f.length(), f.lastModified());
                        system.add(item);
                        // An empty category marks the file as handled: no junk item is made and
                        // its progress report carries an empty category.
                        category = "";
                    }
                }
                if (item == null && category != null) {
                    item = ScanResultItem.forFile(category, f.getAbsolutePath(), f.getName(), f.length(), f.lastModified());
                    if (JUNK_AD.equals(category)) {
                        ads.add(item);
                        adBytes += f.length();
                    } else {
                        system.add(item);
                    }
                }
                final int walked = i + 1;
                // Example: 400 files, after the 100th gives 25; the long product avoids int
                // overflow on very large counts.
                final int percent = (int) (100L * walked / total);
                long now = System.currentTimeMillis();
                // A report goes out when the whole percent changes or 100 ms have passed since the
                // last one, so a large scan does not flood the main thread.
                if (percent != lastPercent || now - lastPath >= 100) {
                    lastPercent = percent;
                    lastPath = now;
                    final String path = f.getAbsolutePath();
                    final String cat = category == null ? "" : category;
                    send(new Runnable() {
                        @Override
                        public void run() {
                            listener.onScanPath(path, cat, path);
                            listener.onProgress(percent, walked);
                        }
                    });
                }
            }
            // With no files the loop posts nothing, so 100 % is sent to let the listener complete
            // its progress.
            if (total == 0) {
                send(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(100, 0);
                    }
                });
            }
            if (!pace(start, this)) {
                return;
            }
            final long adSize = adBytes;
            final ScanState end;
            boolean harmful = false;
            // Only a virus .apk puts a VIRUS item in the system list, so one such item makes the
            // scan DANGER.
            for (ScanResultItem item : system) {
                if (item.getType() == ItemType.VIRUS.getValue()) {
                    harmful = true;
                }
            }
            // Example: junk but no virus gives WARNING; an empty system list gives SAFE even when
            // ad files were found, since ads are kept apart.
            end = harmful ? ScanState.DANGER : (system.isEmpty() ? ScanState.SAFE : ScanState.WARNING);
            final DeepScan self = this;
            post(new Runnable() {
                @Override
                public void run() {
                    // Unlike send, this stores the results even with no listener, so a screen that
                    // opens later can read the end state and the count.
                    if (self.cancelled) {
                        return;
                    }
                    // Ad items are not counted: 5 system items and 3 ad files give 5.
                    deepResult.fondProblemNum = system.size();
                    lastScannedCount = total;
                    deepState = end;
                    // Cleared only if no newer scan has taken its place.
                    if (deepScan == self) {
                        deepScan = null;
                    }
                    ScanListener l = listener;
                    if (l != null) {
                        l.onAdJunkSize(adSize);
                        l.onScanFinished(system, ads, total, false);
                    }
                }
            });
        }
    }

}
