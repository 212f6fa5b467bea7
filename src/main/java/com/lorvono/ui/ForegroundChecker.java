/*
 * Static helpers for the notification cleaner. init records an on/off flag, and isAvailable
 * combines it with the API check. Notification access, read through
 * MessageLockerService.PermissionUtils, decides both isRunning and whether openNotificationCleaner
 * opens anything.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

/**
 * The notification cleaner's gate: whether it is on and supported, notification access, and
 * opening its result.
 */
public class ForegroundChecker {
    private static boolean enabled;

    public static void init(Context context, boolean on) {
        // The context is not used; only the flag is kept, and it stays false until init is called.
        enabled = on;
    }

    public static void setCallback(ForegroundCallback cb) {
        // ForegroundCallback has nothing to be told yet.
    }

    /** Notification listeners exist from API 18. */
    public static boolean isSupported(Context context) {
        // The context is not read; only the SDK level decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAvailable(Context context) {
        return enabled && isSupported(context);
    }

    /** Whether the cleaner is already at work, that is, it holds notification access. */
    public static boolean isRunning(Context context) {
        return hasNotificationAccess(context);
    }

    public static boolean hasNotificationAccess(Context context) {
        return MessageLockerService.PermissionUtils.hasPermission(context);
    }

    public static void requestNotificationAccess(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /** Whether one of the app's screens is in front. */
    public static boolean isForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills info with this process's state; only its importance is read.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * With notification access, clears the notifications other apps left and opens the result
     * screen named by className for the notification cleaner, from the given source, with the
     * number cleared. Without access nothing opens and false is returned.
     */
    public static boolean openNotificationCleaner(Context context, int source, String className) {
        if (!hasNotificationAccess(context)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        // Needed because context may not be an activity; starting an activity from another context
        // without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, source);
        intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.NOTIFICATION_CLEANER);
        // cleanAll runs here, before the screen starts, and its return value travels as the
        // listSize extra.
        intent.putExtra("listSize", MessageLockerService.cleanAll());
        context.startActivity(intent);
        return true;
    }

    public static boolean canStartFrom(Context context, int source, String className) {
        // The same call with the same effects: asking here also clears notifications and opens the
        // screen when access is granted.
        return openNotificationCleaner(context, source, className);
    }
}
