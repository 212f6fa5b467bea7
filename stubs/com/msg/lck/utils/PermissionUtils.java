/*
 * Replacement of the outside app-lock library com.msg.lck: the message locker's permission, which
 * is notification access (the system list of enabled notification listeners). hasPermission reads
 * that list; requestPermission opens the system page where the user switches this app on.
 */
package com.msg.lck.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /** Whether one of this app's notification listeners is enabled. */
    public static boolean hasPermission(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (listeners == null) {
            return false;
        }
        for (String component : listeners.split(":")) {
            if (component.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    /** Opens the notification access page (the app settings page when there is none). */
    public static void requestPermission(Activity activity) {
        // The action is public from API 22; the page itself exists from API 18.
        Intent intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
