/*
 * A single instance holds the five groups, built with a context from ContextHolder or the cleaning
 * engine. startScan runs JunkManager.scan on a new thread; found junk is buffered in pending and
 * filed into the groups on the main thread in batches. Every scan, stop and clean is stamped with
 * scanId, and any callback or posted step whose stamp is no longer current returns without effect.
 * cleanJunk deletes the chosen items on TaskExecutor and records the clean time that isScanNeeded
 * reads.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cl.CleanAgent;
import com.google.android.gms.cl.data.AbstractJunkInfo;
import com.google.android.gms.cl.manager.JunkManager;
import com.valbelix.sty.Iface.CleanScanCallBack;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.JunkHeadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The junk scan and clean over the cleaning engine's JunkManager. The groups (cache, APK,
 * temporary, log files and empty folders) are one list for the life of the app; a scan empties and
 * refills them. The groups only change on the main thread.
 */
public class JunkScanner {
    /** A clean within this time makes a new scan unneeded. */
    private static final long RESCAN_INTERVAL = 5 * 60 * 1000L;
    /**
     * Path updates are thinned to one per 50 ms. Paths seen at 0, 20 and 60 ms report only those
     * at 0 and 60.
     */
    private static final long PATH_REPORT_INTERVAL = 50L;
    private static final String KEY_LAST_CLEAN = "junk_scanner_last_clean";

    private static JunkScanner instance;

    private final List<JunkHeadInfo> junkHeads = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Junk from the scan thread waits here until a main-thread drain files it. Its own lock guards
     * it and also drainPosted.
     */
    private final List<AbstractJunkInfo> pending = new ArrayList<>();
    /**
     * Volatile because the scan thread reads it in isCancelled and onScanPath while the main
     * thread raises it.
     */
    private volatile int scanId = 0;
    private volatile boolean scanning = false;
    private boolean started = false;
    /**
     * True while a drain is queued, so a burst of found junk queues one main-thread task instead
     * of one per item.
     */
    private boolean drainPosted = false;
    private long lastPathReport = 0;

    private JunkScanner(Context context) {
        junkHeads.add(new JunkHeadInfo(AbstractJunkInfo.JunkType.APP_CACHE, title(context, R.string.junk_group_cache), R.drawable.junk_group_cache));
        junkHeads.add(new JunkHeadInfo(AbstractJunkInfo.JunkType.APK_FILE, title(context, R.string.junk_group_apk), R.drawable.junk_group_apk));
        junkHeads.add(new JunkHeadInfo(AbstractJunkInfo.JunkType.TEMP_FILE, title(context, R.string.junk_group_temp), R.drawable.junk_group_temp));
        junkHeads.add(new JunkHeadInfo(AbstractJunkInfo.JunkType.LOG_FILE, title(context, R.string.junk_group_log), R.drawable.junk_group_log));
        junkHeads.add(new JunkHeadInfo(AbstractJunkInfo.JunkType.EMPTY_FOLDER, title(context, R.string.junk_group_empty), R.drawable.junk_group_empty));
    }

    public static synchronized JunkScanner getInstance() {
        if (instance == null) {
            instance = new JunkScanner(context());
        }
        return instance;
    }

    private static Context context() {
        Context context = ContextHolder.get();
        return context != null ? context : CleanAgent.getInstance().getContext();
    }

    private static String title(Context context, int resId) {
        // Without a context the group titles are empty strings.
        return context == null ? "" : context.getString(resId);
    }

    public List<JunkHeadInfo> getJunkHeads() {
        return junkHeads;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Until a scan starts the groups have no sizes, so they show their icons instead. */
    public boolean isIconMode() {
        return !started;
    }

    /** Whether junk from the last scan is still there to clean. */
    public boolean hasResult() {
        // While a scan runs the groups are still filling, so no result is reported.
        if (scanning) {
            return false;
        }
        for (JunkHeadInfo head : junkHeads) {
            if (!head.junkInfoList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** A scan is needed unless junk was cleaned within the last five minutes. */
    public boolean isScanNeeded() {
        Context context = context();
        long last = context == null ? 0L : PrefUtils3.getLong(context, KEY_LAST_CLEAN, 0L);
        // A clean 4 minutes ago gives 240000 ms, which is not more than 300000, so no scan is
        // needed. With no clean recorded, last is 0 and a scan is needed.
        return System.currentTimeMillis() - last > RESCAN_INTERVAL;
    }

    /** Ends the running scan; its results and callbacks are dropped. */
    public void stopScan() {
        // Raising the id makes the running scan's isCancelled true and turns its queued
        // main-thread steps into no-ops.
        scanId++;
        scanning = false;
    }

    /** Empties the groups and scans the storage on a worker thread. Call it on the main thread. */
    public void startScan(Activity activity, final CleanScanCallBack callBack) {
        final Context context = activity.getApplicationContext();
        // Raising the id here also cancels any scan still running, just as stopScan does.
        final int id = ++scanId;
        // Junk left from a cancelled scan is discarded, so it is not filed into the freshly reset
        // groups.
        synchronized (pending) {
            pending.clear();
        }
        for (JunkHeadInfo head : junkHeads) {
            head.reset();
        }
        started = true;
        scanning = true;
        callBack.onScanStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // JunkManager.scan runs on this thread, and the finish step is posted only after
                // it returns.
                JunkManager.scan(context, new JunkManager.ScanListener() {
                    @Override
                    public void onScanPath(String path) {
                        long now = SystemClock.uptimeMillis();
                        if (id == scanId && now - lastPathReport >= PATH_REPORT_INTERVAL) {
                            lastPathReport = now;
                            callBack.onScanFileChange(path);
                        }
                    }

                    @Override
                    public void onJunkFound(AbstractJunkInfo junk) {
                        synchronized (pending) {
                            pending.add(junk);
                            // Only the first junk after a drain queues a task. Later junk joins
                            // the same batch until that task runs.
                            if (!drainPosted) {
                                drainPosted = true;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (id == scanId) {
                                            drainPending();
                                            callBack.onRefresh();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        // Lets JunkManager stop early once stopScan or a newer startScan has
                        // changed the id.
                        return id != scanId;
                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stopped or superseded scan leaves scanning and the callback to
                        // whatever replaced it.
                        if (id != scanId) {
                            return;
                        }
                        // Files any junk whose batch had not run yet, then marks every group
                        // finished.
                        drainPending();
                        for (JunkHeadInfo head : junkHeads) {
                            head.setIsOver(true);
                        }
                        scanning = false;
                        callBack.onAllFinish();
                    }
                });
            }
        }).start();
    }

    /** Moves the junk found so far into its groups (main thread). */
    private void drainPending() {
        List<AbstractJunkInfo> found;
        synchronized (pending) {
            // Copies and clears under the lock, so the scan thread can keep adding while the main
            // thread files this batch.
            found = new ArrayList<>(pending);
            pending.clear();
            // Reset inside the same lock, so junk added right after queues a new drain.
            drainPosted = false;
        }
        for (AbstractJunkInfo junk : found) {
            for (JunkHeadInfo head : junkHeads) {
                // Junk whose type matches no group is dropped.
                if (head.getType() == junk.getJunkType()) {
                    head.junkInfoList.add(junk);
                    break;
                }
            }
        }
        for (JunkHeadInfo head : junkHeads) {
            head.refreshStatus();
        }
    }

    /**
     * Deletes the chosen items on a worker thread; once done they leave their groups. Call it on
     * the main thread after the scan.
     */
    public void cleanJunk() {
        // Collected on the main thread before the hand-off, so the worker never reads the groups.
        final List<AbstractJunkInfo> chosen = new ArrayList<>();
        for (JunkHeadInfo head : junkHeads) {
            for (AbstractJunkInfo junk : head.junkInfoList) {
                if (junk.isJunkChoosed()) {
                    chosen.add(junk);
                }
            }
        }
        Context context = context();
        if (context != null) {
            // The clean time is saved before deleting, so isScanNeeded returns false for the next
            // five minutes, even while the clean is still running.
            PrefUtils3.putLong(context, KEY_LAST_CLEAN, System.currentTimeMillis());
        }
        // If a scan starts before the delete finishes, it has already reset the groups, so the
        // removal below is skipped.
        final int id = scanId;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JunkManager.clean(chosen);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != scanId) {
                            return;
                        }
                        for (JunkHeadInfo head : junkHeads) {
                            Iterator<AbstractJunkInfo> it = head.junkInfoList.iterator();
                            while (it.hasNext()) {
                                // Matches chosen items by equals. Items not chosen stay, and
                                // refreshStatus then updates each group.
                                if (chosen.contains(it.next())) {
                                    it.remove();
                                }
                            }
                            head.refreshStatus();
                        }
                    }
                });
            }
        });
    }
}
