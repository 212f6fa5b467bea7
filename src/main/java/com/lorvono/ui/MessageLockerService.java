/*
 * Runs as a notification listener. While the locker's privacy notice is accepted and its switch is
 * on, it copies each eligible notification another app posts into AppListManager as a HistoryBean,
 * then cancels it. The system drives it: onListenerConnected and onListenerDisconnected keep a
 * static reference to the live instance, and cleanAll uses that reference to sweep the status bar
 * from elsewhere in the app. shouldHold decides which posted notifications are held, and cancel
 * picks the platform call by API level. The nested PermissionUtils checks and requests the
 * notification access that all of this depends on.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.msg.lck.utils.PreferenceSettingUtils;
import com.notice.intercept.mvp.model.data.HistoryBean;

/**
 * The message locker's notification listener (enabled by the user under notification access).
 * Once its privacy notice is accepted and while its switch is on, it holds every notification
 * other apps post that the user could clear: it keeps it in AppListManager and removes it from
 * the status bar.
 */
public class MessageLockerService extends NotificationListenerService {
    /** The listener while the system has it connected. */
    private static MessageLockerService connected;

    @Override
    public void onListenerConnected() {
        // cleanAll reaches the service only through this field, so it returns 0 until the system
        // has bound the listener.
        connected = this;
    }

    @Override
    public void onListenerDisconnected() {
        connected = null;
    }

    /**
     * The notification cleaner: clears the notifications other apps left in the status bar and
     * answers how many it cleared (none while the listener is not connected).
     */
    static int cleanAll() {
        // The field is read into a local once, so a disconnect during the loop cannot null the
        // reference between the check and the calls.
        MessageLockerService service = connected;
        StatusBarNotification[] active = service == null ? null : service.getActiveNotifications();
        int count = 0;
        // The sweep skips only this app's own notifications and non-clearable ones; unlike
        // shouldHold, it does not look at the ongoing or group-summary flags.
        for (int i = 0; active != null && i < active.length; i++) {
            if (!service.getPackageName().equals(active[i].getPackageName()) && active[i].isClearable()) {
                service.cancel(active[i]);
                count++;
            }
        }
        return count;
    }

    private void cancel(StatusBarNotification sbn) {
        // From Lollipop on, a notification is cancelled by its key; earlier releases need the
        // package, tag and id together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!shouldHold(sbn)) {
            return;
        }
        // extras can be null, so title and text then stay null. A missing text falls back to the
        // ticker text, so a notification carrying only a ticker still gets a line in the history.
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras != null ? extras.getCharSequence(Notification.EXTRA_TITLE) : null;
        CharSequence text = extras != null ? extras.getCharSequence(Notification.EXTRA_TEXT) : null;
        if (text == null) {
            text = sbn.getNotification().tickerText;
        }
        // The record is stored before the cancel, so the content is kept even though the
        // notification then leaves the status bar.
        AppListManager.getInstance().add(this, new HistoryBean(sbn.getPackageName(), sbn.getPostTime(), title, text));
        cancel(sbn);
    }

    /**
     * The user accepted the locker's privacy notice and its switch is on, and the notification is
     * another app's, clearable and not a group summary.
     */
    boolean shouldHold(StatusBarNotification sbn) {
        PreferenceSettingUtils settings = PreferenceSettingUtils.getInstance();
        if (!settings.isPrivacyAccepted() || !settings.isHeaderSwitchOn()) {
            return false;
        }
        // Own-package notifications are skipped so the listener never takes the app's own alerts,
        // and non-clearable ones stay where the user could not remove them either.
        if (getPackageName().equals(sbn.getPackageName()) || !sbn.isClearable()) {
            return false;
        }
        // A flags value with FLAG_ONGOING_EVENT or FLAG_GROUP_SUMMARY set returns false, so such
        // notifications stay in the status bar.
        int flags = sbn.getNotification().flags;
        return (flags & Notification.FLAG_ONGOING_EVENT) == 0 && (flags & Notification.FLAG_GROUP_SUMMARY) == 0;
    }

    /** The message locker's permission: notification access for this listener. */
    public static class PermissionUtils {
        /**
         * Inside MessageLockerService, the simple name PermissionUtils means this nested class,
         * which shadows the package's storage PermissionUtils; from outside, name it
         * MessageLockerService.PermissionUtils.
         */
        public static boolean hasPermission(Context context) {
            // The setting holds the enabled listeners as component names of the form
            // package/class, separated by colons.
            String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // The leading colon and trailing slash make the match whole-package: for
            // ":com.x/.A:org.com.x/.B", ":com.x/" matches the first entry only, and "com.x.y/"
            // would not match at all.
            return listeners != null && (":" + listeners).contains(":" + context.getPackageName() + "/");
        }

        /** Opens the notification access page (the app settings page when there is none). */
        public static void requestPermission(Activity activity) {
            try {
                // If no activity answers the notification-access action, the catch opens this
                // app's details page instead.
                activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        }
    }
}
