/*
 * One dispatcher per application context holds the push listener. start records the first start
 * time, sets the repeating alarm and schedules the update check. The alarm's broadcast targets
 * ScreenReceiver with the PUSH_ALARM action. onAlarm walks PUSH_ORDER using an index kept in
 * preferences, so the turn survives restarts. The switch, start time and index all live in
 * PrefUtils3 preferences. Notifications go through NotificationManager on the channel
 * newNotification creates.
 */
package com.lorvono.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.cm.clnlib.push.PushConstants;
import com.valbelix.sty.R;

import app.receiver.ScreenReceiver;
import popup.host.dialog.PopHostActivity;

/**
 * Schedules and dispatches the app's reminders. An inexact alarm (every PUSH_INTERVAL) hands the
 * push types in turn to the listener CleanerApp sets (its push router runs the type's PushTask);
 * unlocking the screen (ScreenReceiver) runs PopManager's pop chain. Both only while the
 * notification switch (isEnabled, the settings' notification row) is on. It also posts and
 * cancels the app's notifications and closes the shown pop card when a tip is dismissed.
 */
public class MessageDispatcher {
    public static final String CHANNEL_ID = "reminders";
    /** Time between two push alarms. */
    public static final long PUSH_INTERVAL = 3 * 60 * 60 * 1000L;

    /** The push types in the order the alarm hands them out. */
    public static final String[] PUSH_ORDER = {
            PushConstants.PushType.JUNK, PushConstants.PushType.BOOST, PushConstants.PushType.CPU,
            PushConstants.PushType.BATTERY, PushConstants.PushType.WIFI, PushConstants.PushType.VIRUS,
            PushConstants.PushType.NOTIFICATION, PushConstants.PushType.APP_MANAGER};

    /**
     * Preference keys for the reminder switch, the first start time, and the index into PUSH_ORDER
     * of the next push.
     */
    private static final String KEY_ENABLED = "message_dispatcher_enabled";
    private static final String KEY_START_TIME = "message_dispatcher_start_time";
    private static final String KEY_NEXT_PUSH = "message_dispatcher_next_push";

    private static MessageDispatcher instance;

    private final Context context;
    /**
     * Stays null until the application sets it; any push before then is dropped.
     */
    private OnPushListener onPushListener;

    /** Receives each push; action is one of PushConstants.PushType. */
    public interface OnPushListener {
        void onPush(String action);
    }

    private MessageDispatcher(Context context) {
        this.context = appContext(context);
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The dispatcher of the running application (a new one when the application is new). */
    public static synchronized MessageDispatcher getInstance(Context context) {
        // A different application context replaces the instance. The listener set on the old
        // instance is not carried over, and registerRules runs again for the new one.
        if (instance == null || instance.context != appContext(context)) {
            instance = new MessageDispatcher(context);
            // The remote-config stand-in knows no rule until the app names them.
            PopCheckerFactory.registerRules(instance.context);
        }
        return instance;
    }

    /** Starts the schedules: the push alarm and the update check. */
    public static void start(Context context) {
        MessageDispatcher dispatcher = getInstance(context);
        // Called for its side effect: it saves the first start time if none is stored yet.
        getStartTime(dispatcher.context);
        dispatcher.schedulePushAlarm();
        UpdateHelper.schedule(dispatcher.context);
    }

    /** When the dispatcher first started (kept from the first run); pop days are counted from it. */
    public static long getStartTime(Context context) {
        long time = PrefUtils3.getLong(context, KEY_START_TIME, 0L);
        // A stored 0 or less counts as never started. The current time is saved and returned, so
        // later calls return that same time.
        if (time <= 0) {
            time = System.currentTimeMillis();
            PrefUtils3.putLong(context, KEY_START_TIME, time);
        }
        return time;
    }

    /** Whether the app may post reminders and its notification bar shortcut (on by default). */
    public static boolean isEnabled(Context context) {
        return PrefUtils3.getBoolean(context, KEY_ENABLED, true);
    }

    /** Turns reminders and the notification bar shortcut on or off; off removes the shortcut at once. */
    public static void setEnabled(Context context, boolean enabled) {
        PrefUtils3.putBoolean(context, KEY_ENABLED, enabled);
        // Called after saving, so the shortcut is updated with the new switch value already
        // stored.
        QuickNotification.update(context, true);
    }

    public void setOnPushListener(OnPushListener listener) {
        this.onPushListener = listener;
    }

    /** Runs one push of the given type through the listener, if reminders are on. */
    public void push(String action) {
        // A missing listener, a null action or the switch turned off drops the push without
        // notice.
        if (onPushListener != null && action != null && isEnabled(context)) {
            onPushListener.onPush(action);
        }
    }

    /** The push alarm went off: the next push type in turn is run. */
    public void onAlarm() {
        // With reminders off the index is not advanced, so the turn resumes where it stopped.
        if (!isEnabled(context)) {
            return;
        }
        // A stored 7 runs APP_MANAGER and saves 0, so the turn starts again at JUNK. Any value
        // outside 0 to 7 is treated as 0.
        int next = PrefUtils3.getInt(context, KEY_NEXT_PUSH, 0);
        if (next < 0 || next >= PUSH_ORDER.length) {
            next = 0;
        }
        // The next index is saved before pushing, so the turn moves on even when no listener is
        // set or the listener throws.
        PrefUtils3.putInt(context, KEY_NEXT_PUSH, (next + 1) % PUSH_ORDER.length);
        push(PUSH_ORDER[next]);
    }

    /** The user unlocked the screen: the pop chain picks a card, within the pop rules. */
    public void onUserPresent() {
        if (isEnabled(context)) {
            PopManager.getInstance(context).runPopChain();
        }
    }

    /** A tip event; the toast (pop card) dismiss event closes the pop card on screen. */
    public void dispatch(int tipType, int event) {
        // All other tip types and events are ignored.
        if (tipType == PushConstants.TipType.TOAST && event == PushConstants.ToastEvent.TOAST_DISMISS) {
            PopHostActivity.dismissShowing();
        }
    }

    public void notify(int id, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service the call does nothing; cancel below behaves the same way.
        if (nm != null) {
            nm.notify(id, notification);
        }
    }

    /** Removes the app's notification with this id. */
    public void cancel(int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    private void schedulePushAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(context, ScreenReceiver.class);
        intent.setAction(Actions.PUSH_ALARM);
        // Request code 0 and the same intent give the same PendingIntent every time, so a later
        // start replaces the alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
        // ELAPSED_REALTIME does not wake the device, so a due alarm waits for the next wake. The
        // first one comes 3 hours (10,800,000 ms) after start, and inexact timing may push it
        // later.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + PUSH_INTERVAL, PUSH_INTERVAL, pi);
    }

    /** A notification builder on the reminders channel (created when the system has channels). */
    public static NotificationCompat.Builder newNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when it is missing; its name is taken from resources at
            // that moment.
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.g2_channel_reminders), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // setAutoCancel removes the notification when the user taps it.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.g2_ic_notify)
                .setAutoCancel(true);
    }

    /** A pending intent that starts the activity of intent in a new task. */
    public static PendingIntent activityIntent(Context context, int requestCode, Intent intent) {
        // Changes the caller's intent. NEW_TASK lets the activity start from a notification,
        // outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same request code and a matching
        // intent and replaces its extras, so distinct notifications need distinct request codes.
        return PendingIntent.getActivity(context, requestCode, intent, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    static int immutable(int flags) {
        // FLAG_IMMUTABLE exists only from API 23, so older systems get the flags unchanged.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
