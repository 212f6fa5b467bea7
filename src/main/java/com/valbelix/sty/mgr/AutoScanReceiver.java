/*
 * Handles the repeating alarm broadcast. onReceive first checks the auto scan switch in
 * ScanManager, then countUsedApps asks UsageStatsManager for the apps used in the last INTERVAL,
 * and notifyUser posts one notification whose tap opens MainActivity. A count of zero, the switch
 * turned off or missing usage access all end the run without a notification.
 */
package com.valbelix.sty.mgr;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorvono.ui.SizeFormatter;
import com.valbelix.sty.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ui.main.home.MainActivity;

/**
 * Auto scan, run by the alarm ScanManager.startAutoScan sets: counts the other apps used since
 * the last run (usage access needed) and, when there are any, tells the user by a notification
 * that opens the home screen.
 */
public class AutoScanReceiver extends BroadcastReceiver {
    /**
     * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000; onReceive looks back this far,
     * and startAutoScan uses it as the alarm period.
     */
    public static final long INTERVAL = 3 * 60 * 60 * 1000L;
    static final String CHANNEL_ID = "auto_scan";
    static final int NOTIFICATION_ID = 7701;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The saved switch is checked on every delivery, so a broadcast that arrives with auto
        // scan off does nothing.
        if (!ScanManager.getInstance().isAutoScanEnabled()) {
            return;
        }
        int count = countUsedApps(context, System.currentTimeMillis() - INTERVAL);
        if (count > 0) {
            notifyUser(context, count);
        }
    }

    /** The number of other apps last used after since; 0 without usage access. */
    static int countUsedApps(Context context, long since) {
        // Usage stats exist only from Lollipop, and without usage access, as
        // SizeFormatter.hasUsageAccess reports it, the count is 0 without any query.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !SizeFormatter.hasUsageAccess(context)) {
            return 0;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return 0;
        }
        // Daily buckets can start before since, so each entry is filtered again by its last-use
        // time; a package can appear in several buckets, and the set counts it once.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, since, System.currentTimeMillis());
        Set<String> used = new HashSet<>();
        if (stats != null) {
            for (UsageStats s : stats) {
                if (s.getLastTimeUsed() >= since && !context.getPackageName().equals(s.getPackageName())) {
                    used.add(s.getPackageName());
                }
            }
        }
        return used.size();
    }

    private void notifyUser(Context context, int count) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one whose id already exists is accepted
        // again, so this runs on every notification without a prior check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.g1_auto_scan_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT lets a later notification reuse the pending intent with the current
        // intent; CLEAR_TOP brings an existing MainActivity forward instead of stacking another.
        PendingIntent content = PendingIntent.getActivity(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.g1_auto_scan_title))
                .setContentText(context.getString(R.string.g1_auto_scan_text, count))
                .setContentIntent(content)
                .setAutoCancel(true);
        // Posting under the same id replaces an earlier auto scan notification rather than adding
        // a second one; setAutoCancel removes it when tapped.
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
