/*
 * Keeps one pending update-check alarm and also saves its fire time in preferences. schedule
 * re-arms the alarm at start, and afterCheck moves it one check interval ahead. Both go through
 * setAlarm.
 */
package com.lorvono.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.receiver.UpdateCheckReceiver;

/**
 * Schedules the update checks: an alarm sends Actions.CHECK_UPDATE to UpdateCheckReceiver every
 * UpdateConfig.getCheckIntervalHours hours. The time of the next check is kept, so a restart
 * does not move it.
 */
public class UpdateHelper {
    private static final String KEY_NEXT_CHECK = "update_next_check_time";
    /** The first check after the app's first start waits this long. */
    private static final long FIRST_DELAY = 60 * 1000L;

    /**
     * The key the show limits count under: the installed version code, so every installed
     * version gets its own allowance of update notifications.
     */
    public static String getCurrentKey() {
        Context context = ContextHolder.get();
        try {
            // Example: installed version code 57 gives the key "57". If the package cannot be
            // found, every count shares "0".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Arms the alarm for the next check (kept time, or a minute from now when none is due later). */
    public static void schedule(Context context) {
        long next = PrefUtils3.getLong(context, KEY_NEXT_CHECK, 0L);
        long now = System.currentTimeMillis();
        // A missing time (0), or one already past, is replaced by a minute from now, so a missed
        // check runs shortly after the next schedule call.
        if (next <= now) {
            next = now + FIRST_DELAY;
        }
        setAlarm(context, next);
    }

    /** After a check: the next one comes a check interval from now. */
    public static void afterCheck() {
        Context context = ContextHolder.get();
        // Example: with the default 12 hours, the alarm is set 43,200,000 ms ahead.
        setAlarm(context, System.currentTimeMillis() + UpdateConfig.getInstance().getCheckIntervalHours() * 60 * 60 * 1000);
    }

    private static void setAlarm(Context context, long time) {
        // The time is saved before the alarm manager is fetched, so it is kept even when no alarm
        // can be set.
        PrefUtils3.putLong(context, KEY_NEXT_CHECK, time);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(context, UpdateCheckReceiver.class);
        intent.setAction(Actions.CHECK_UPDATE);
        // Request code 0 with the same class and action yields a matching PendingIntent each time,
        // so each set replaces the pending alarm instead of adding one. An RTC alarm does not wake
        // a sleeping device.
        am.set(AlarmManager.RTC, time, PendingIntent.getBroadcast(context, 0, intent,
                MessageDispatcher.immutable(PendingIntent.FLAG_UPDATE_CURRENT)));
    }
}
