/*
 * Runs a polling loop on its own HandlerThread: poll reads the foreground package, hands it to
 * onForeground and reschedules itself. update starts the thread and a screen-off receiver when
 * watching is needed, and tears both down otherwise, so it has to be called again whenever the
 * lock setting, the locked apps or the permissions change. allowedPackage and pendingPackage form
 * a small state machine. A locked app in front becomes pending when the unlock screen opens for
 * it, and becomes allowed once an unlock is recorded after that. It drops back when another app
 * comes to the front or the screen goes off.
 */
package com.lorvono.ui;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.msg.lck.utils.PreferenceSettingUtils;

import java.util.List;

import app.lock.LockSettingActivity;

/**
 * Locks the chosen apps: while app lock is set up and some app is locked, it reads the app in the
 * foreground every POLL_MS (usage events from Android 5, the running tasks before) and opens the
 * unlock screen over a locked app. An app stays open after its unlock until the user leaves it or
 * the screen goes off.
 */
public class AppLockWatcher {
    static final long POLL_MS = 500;
    /** How long the unlock screen gets to come up before a locked app in front opens it again. */
    static final long RELAUNCH_MS = 3000;

    private static final AppLockWatcher INSTANCE = new AppLockWatcher();

    /**
     * Router callbacks are posted here so they run on the main thread rather than on the watcher
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private HandlerThread thread;
    private Handler handler;
    private long lastQuery;
    private String foreground;
    /** The locked app the user unlocked and is still using. */
    private String allowedPackage;
    /** The locked app the unlock screen was opened for, and when. */
    private String pendingPackage;
    private long pendingSince;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            String top = readForeground();
            if (top != null) {
                onForeground(top);
            }
            // Reschedules even when nothing was read, so the loop runs until update removes all
            // callbacks.
            handler.postDelayed(this, POLL_MS);
        }
    };

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Copies the field, which update may set to null, and runs relock on the watcher
            // thread, the same thread as onForeground.
            final Handler h = handler;
            if (h != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        relock();
                    }
                });
            }
        }
    };

    public static AppLockWatcher getInstance() {
        return INSTANCE;
    }

    /** Starts or stops watching, as the lock settings, the locked apps and the permissions now allow. */
    public synchronized void update(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        boolean needed = PreferenceSettingUtils.getInstance().isAppLockEnabled()
                && !LockedApps.get(context).isEmpty()
                && canReadForeground(context);
        if (needed && thread == null) {
            thread = new HandlerThread("app-lock-watcher");
            thread.start();
            handler = new Handler(thread.getLooper());
            // The first query looks 10 000 ms back, so an app already in front when watching
            // starts is found on the first poll.
            lastQuery = System.currentTimeMillis() - 10000;
            foreground = null;
            // The receiver is registered together with the thread and unregistered in the stop
            // branch, so each registration is matched by one unregistration.
            context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            handler.post(poll);
        } else if (!needed && thread != null) {
            context.unregisterReceiver(screenOffReceiver);
            // Pending polls are dropped before quit, so none of them runs after the handler is set
            // to null.
            handler.removeCallbacksAndMessages(null);
            thread.quit();
            thread = null;
            handler = null;
            allowedPackage = null;
            pendingPackage = null;
        }
    }

    /** Whether the app in the foreground can be read: usage access from Android 5. */
    public static boolean canReadForeground(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || SizeFormatter.hasUsageAccess(context);
    }

    /** The package last moved to the foreground, or null while unknown. */
    String readForeground() {
        long now = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
            if (usm == null) {
                return foreground;
            }
            // Only events since the previous query are read. The last MOVE_TO_FOREGROUND among
            // them wins, and with none, the earlier answer stays.
            UsageEvents events = usm.queryEvents(lastQuery, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foreground = event.getPackageName();
                }
            }
            lastQuery = now;
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                foreground = tasks.get(0).topActivity.getPackageName();
            }
        }
        return foreground;
    }

    /** Decides, for the app now in the foreground, whether the unlock screen has to come up. */
    void onForeground(String top) {
        // Returning here leaves allowed and pending as they are, so the unlock screen coming up
        // does not count as leaving the locked app.
        if (top.equals(context.getPackageName())) {
            // The unlock screen itself, or the user in this app: nothing changes.
            return;
        }
        long now = System.currentTimeMillis();
        if (LockedApps.isLocked(context, top) && PreferenceSettingUtils.getInstance().isAppLockEnabled()) {
            if (top.equals(allowedPackage)) {
                return;
            }
            if (top.equals(pendingPackage)) {
                // An unlock counts only if it was recorded at or after the moment the screen was
                // opened. For example, if the screen opened at 10 000 ms, an unlock at 12 000 ms
                // allows the app, but an unlock at 9 000 ms does not.
                if (PreferenceSettingUtils.getInstance().getLastUnlockTime() >= pendingSince) {
                    allowedPackage = top;
                    pendingPackage = null;
                    final String launched = top;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ActivityRouter.getInstance().onAppLaunched(launched);
                        }
                    });
                    return;
                }
                // Without an unlock, the same app is left alone for RELAUNCH_MS. If the screen
                // opened at 10 000 ms, polls up to 12 999 ms wait, and from 13 000 ms the screen
                // opens again.
                if (now - pendingSince < RELAUNCH_MS) {
                    return;
                }
            }
            // Another locked app coming up ends the earlier allowance first; then this app becomes
            // the pending one.
            leaveAllowed();
            pendingPackage = top;
            pendingSince = now;
            showLock();
        } else {
            leaveAllowed();
            pendingPackage = null;
        }
    }

    private void leaveAllowed() {
        if (allowedPackage != null) {
            // The AppInfo is built and the field cleared on the watcher thread; only the router
            // call runs on the main thread.
            final AppInfo app = new AppInfo(context, allowedPackage);
            allowedPackage = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityRouter.getInstance().onAppExit(app);
                }
            });
        }
    }

    /** The screen went off: the app in use is locked again. */
    void relock() {
        leaveAllowed();
        pendingPackage = null;
    }

    private void showLock() {
        Intent intent = new Intent(context, LockSettingActivity.class);
        // NEW_TASK is needed because the context is the application's. CLEAR_TOP and SINGLE_TOP
        // reuse an unlock screen that is already on top rather than stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
