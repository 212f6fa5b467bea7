/*
 * Offers a notification about locking apps, but only while no app lock password is stored.
 * shouldNotify counts the installed apps a user could lock and keeps that count in appCount.
 * buildNotification then puts appCount into a plural text. Since appCount is set nowhere else, the
 * text shows the count from the last shouldNotify run, or 0 before any run. Tapping the
 * notification opens the app lock screen by class name, tagged as coming from a push.
 */
package com.lorvono.ui;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.msg.lck.utils.PreferenceSettingUtils;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;

/**
 * The app manager push: while the app lock has no password yet, a notification that counts the
 * apps it could lock and opens the app lock (the side menu's App Lock screen). Its id is the one
 * the app lock's entry callback in CleanerApp cancels.
 */
public class AppManagerPushTask extends PushTask {
    public static final int NOTIFICATION_ID = 113;
    /** The app lock screen (area F), named as the side menu opens it. */
    static final String APP_LOCK_ACTIVITY = "app.lock.ui.ResultActivity";

    private int appCount;

    /**
     * Returns early once a password exists, without scanning any packages. Otherwise it counts the
     * apps that are not system apps, are not this app and have a launcher entry. A device with
     * only system apps gives 0, so no notification.
     */
    @Override
    protected boolean shouldNotify() {
        if (PreferenceSettingUtils.getInstance().hasPassword()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        int count = 0;
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(context.getPackageName())
                    && pm.getLaunchIntentForPackage(info.packageName) != null) {
                count++;
            }
        }
        appCount = count;
        return count > 0;
    }

    @Override
    protected int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    protected Notification buildNotification() {
        Intent intent = new Intent();
        // The screen is named by a string, so renaming that activity breaks this tap without any
        // compile error.
        intent.setClassName(context, APP_LOCK_ACTIVITY);
        // The source extra tells the opened screen, through BaseActivity's processSource, that it
        // came from this push.
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.frompush);
        return MessageDispatcher.newNotification(context)
                .setContentTitle(context.getString(R.string.g2_push_app_lock_title))
                .setContentText(context.getResources().getQuantityString(R.plurals.g2_push_app_lock_text, appCount, appCount))
                .setContentIntent(MessageDispatcher.activityIntent(context, NOTIFICATION_ID, intent))
                .build();
    }
}
