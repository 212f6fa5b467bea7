/*
 * Builds an ongoing notification with a custom view and posts it through MessageDispatcher under
 * one fixed id, so each post replaces the last. The view shows the current memory-used percent and
 * four tappable shortcuts. A static flag records whether this process has posted it, so repeated
 * calls without force skip the rebuild. Turning reminders off cancels the notification and clears
 * the flag, so the next enabled call posts it again. The buttons and the body tap all carry the
 * same source extra, which tells the opened screens where they were started from.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.common.DeviceUtils;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;

import app.boost.BoostActivity;
import app.clean.result.CleanScanActivity;
import app.cooler.CpuCoolerActivity;
import app.result.ResultActivity;
import app.ui.main.home.MainActivity;

/**
 * The notification bar shortcut: an ongoing notification with the memory in use and one-tap
 * entries to Boost, Junk Clean, CPU Cooler and Wi-Fi check. It shows while MessageDispatcher is
 * enabled, in the style SizeFormatter keeps (0 light, 1 dark).
 */
public class QuickNotification {
    public static final int NOTIFICATION_ID = 100;
    /**
     * Lives only as long as the process, so after a restart the first update always posts, even
     * without force.
     */
    private static boolean posted;

    /**
     * Posts or refreshes the shortcut; removes it when reminders are off. Without force it is
     * only posted when this process has not posted it yet.
     */
    public static void update(Context context, boolean force) {
        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
        // Checked before the posted flag, so turning reminders off removes the notification even
        // when force is false.
        if (!MessageDispatcher.isEnabled(context)) {
            dispatcher.cancel(NOTIFICATION_ID);
            posted = false;
            return;
        }
        if (posted && !force) {
            return;
        }
        // Any style value other than 1 falls back to the light colours.
        boolean dark = SizeFormatter.getNotificationStyle() == 1;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.g2_quick_notification);
        views.setInt(R.id.g2_quick_root, "setBackgroundColor",
                ContextCompat.getColor(context, dark ? R.color.g2_quick_bg_dark : R.color.g2_quick_bg_light));
        int textColor = ContextCompat.getColor(context, dark ? R.color.g2_quick_text_dark : R.color.g2_quick_text_light);
        views.setTextViewText(R.id.g2_quick_memory,
                context.getString(R.string.g2_quick_memory, DeviceUtils.getMemoryUsedPercent(context)));
        views.setTextColor(R.id.g2_quick_memory, textColor);

        Intent boost = new Intent(context, BoostActivity.class);
        // The one-tap action makes the boost screen stop the background apps at once.
        boost.setAction("com.clean.antivirus.tap");
        // Each button gets its own request code (1 to 4), apart from the 0 the body tap uses.
        bind(context, views, R.id.g2_quick_boost, 1, boost, textColor);
        bind(context, views, R.id.g2_quick_clean, 2, new Intent(context, CleanScanActivity.class), textColor);
        bind(context, views, R.id.g2_quick_cool, 3, new Intent(context, CpuCoolerActivity.class), textColor);
        bind(context, views, R.id.g2_quick_wifi, 4, new Intent(context, ResultActivity.class), textColor);

        Intent home = new Intent(context, MainActivity.class);
        home.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.persistPush);
        // Only alerting once keeps forced refreshes quiet. Being ongoing and not auto-cancelled
        // keeps the notification in the shade after a tap.
        NotificationCompat.Builder builder = MessageDispatcher.newNotification(context)
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContent(views)
                .setContentIntent(MessageDispatcher.activityIntent(context, 0, home));
        dispatcher.notify(NOTIFICATION_ID, builder.build());
        // Set only after notify has returned, so a call that throws before this point leaves the
        // flag false and a later call tries again.
        posted = true;
    }

    /**
     * Adds the source extra to the caller's intent itself, sets it as the view's click action and
     * tints the view's text to match the chosen style.
     */
    private static void bind(Context context, RemoteViews views, int viewId, int requestCode, Intent intent, int textColor) {
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.persistPush);
        views.setOnClickPendingIntent(viewId, MessageDispatcher.activityIntent(context, requestCode, intent));
        views.setTextColor(viewId, textColor);
    }
}
