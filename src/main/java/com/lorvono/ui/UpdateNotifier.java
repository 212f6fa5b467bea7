/*
 * Builds and posts one update notification from an UpdateInfo. Any field the server left empty is
 * filled from string resources.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valbelix.sty.R;

/**
 * Posts the notification that a newer version is offered; tapping it opens the version's link,
 * or the app's store page when the server gave none.
 */
public class UpdateNotifier {
    public static final int NOTIFICATION_ID = 120;

    public static void show(UpdateInfo info) {
        Context context = ContextHolder.get();
        // An empty or null url falls back to the market link for this package name.
        String link = TextUtils.isEmpty(info.url) ? "market://details?id=" + context.getPackageName() : info.url;
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The title falls back to the g2_update_title format, given the version name or, when that
        // is null, the version code as text.
        String title = !TextUtils.isEmpty(info.title) ? info.title
                : context.getString(R.string.g2_update_title, info.versionName != null ? info.versionName : String.valueOf(info.versionCode));
        String text = !TextUtils.isEmpty(info.content) ? info.content : context.getString(R.string.g2_update_text);
        // The same text fills both the collapsed line and the expanded big-text view.
        NotificationCompat.Builder builder = MessageDispatcher.newNotification(context)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(MessageDispatcher.activityIntent(context, NOTIFICATION_ID, open));
        // The same NOTIFICATION_ID serves as the notification id and as the request code of the
        // tap intent.
        MessageDispatcher.getInstance(context).notify(NOTIFICATION_ID, builder.build());
    }
}
