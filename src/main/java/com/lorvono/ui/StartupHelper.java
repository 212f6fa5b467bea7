/*
 * Creates the reminder notification channel on Android 8 and later. Call prepare before anything
 * posts on CHANNEL_ID.
 */
package com.lorvono.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Prepares what must exist before the first notification: the reminder channel.
 */
public class StartupHelper {
    public static final String CHANNEL_ID = "reminders";

    public static void prepare(Context context) {
        // NotificationChannel exists only from API 26, so on older versions nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists adds no second channel, so prepare
            // may run on every start.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(com.valbelix.sty.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
