/*
 * Keeps one in-memory list of ReminderItems, newest at index 0, mirrored as JSON in private
 * SharedPreferences. load reads it back lazily the first time a context is known. add converts a
 * HistoryBean, trims the list, saves it, refreshes the status notification and posts the item on
 * the event bus. getAppMap and getHistory give read views, and clearAll empties everything. All
 * state is guarded by the instance's lock, and every public entry point goes through load, so the
 * saved list is read in before any read or change.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.notice.intercept.mvp.model.data.HistoryBean;
import com.valbelix.sty.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ui.applist.AppListActivity;

/**
 * The notifications the message locker holds, newest first, kept across restarts (at most
 * MAX_HELD). While some are held, one notification of the app says how many and opens the list.
 */
public class AppListManager {
    /**
     * The trim in add drops items from the end, so a 201st notification pushes out the oldest one.
     */
    static final int MAX_HELD = 200;
    static final int NOTIFICATION_ID = 0x4d4c;
    private static final String CHANNEL_ID = "message_locker";
    private static final String PREFS = "message_locker_held";
    private static final String KEY_HELD = "held";
    /**
     * A single eager instance, shared by the list screen and whatever calls add.
     */
    private static final AppListManager INSTANCE = new AppListManager();

    private final List<ReminderItem> held = new ArrayList<>();
    private Context context;
    private boolean loaded;

    public static AppListManager getInstance() {
        return INSTANCE;
    }

    /** The list screen is open; its application context loads and saves the held notifications. */
    public synchronized void register(Activity activity) {
        attach(activity);
    }

    synchronized void attach(Context c) {
        // Only the first context is kept, preferably as the application context, so an Activity
        // passed in is not held while an application context exists.
        if (context == null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
        load();
    }

    /** Holds one notification: adds it, saves, updates the count notification and posts it on the event bus. */
    public void add(Context c, HistoryBean bean) {
        ReminderItem item = new ReminderItem();
        item.setPackageName(bean.getPackageName());
        item.setTime(bean.getPostTime());
        item.setTitle(bean.getTitle() != null ? bean.getTitle().toString() : null);
        item.setContent(bean.getText() != null ? bean.getText().toString() : null);
        synchronized (this) {
            attach(c);
            // Inserting at 0 keeps the newest first, assuming items arrive in posting order; the
            // list is never sorted by time.
            held.add(0, item);
            // Example: with 200 held, a new item makes 201, and the loop removes index 200, the
            // oldest.
            while (held.size() > MAX_HELD) {
                held.remove(held.size() - 1);
            }
            save();
            updateNotification();
        }
        // Posted outside the synchronized block, so subscribers do not run while this manager's
        // lock is held.
        EventBusManager.getInstance().post(item);
    }

    /** The held notifications by app (package name), each app's newest first; null before any context is known. */
    public synchronized Map<String, AppEntry> getAppMap() {
        if (!load()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        // A LinkedHashMap keeps apps in the order their newest notification appears, so iterating
        // it gives apps by most recent activity. Each app's list keeps the overall newest-first
        // order.
        Map<String, AppEntry> map = new LinkedHashMap<>();
        for (ReminderItem item : held) {
            AppEntry entry = map.get(item.getPackageName());
            if (entry == null) {
                entry = new AppEntry();
                entry.setPackageName(item.getPackageName());
                // The label is looked up once per app; an uninstalled app shows its package name
                // instead.
                entry.setAppName(labelOf(pm, item.getPackageName()));
                map.put(item.getPackageName(), entry);
            }
            entry.getReminders().add(item);
        }
        return map;
    }

    /** The held notifications as the notification-history beans, newest first. */
    public synchronized List<HistoryBean> getHistory() {
        List<HistoryBean> list = new ArrayList<>();
        if (load()) {
            for (ReminderItem item : held) {
                list.add(new HistoryBean(item.getPackageName(), item.getTime(), item.getTitle(), item.getContent()));
            }
        }
        return list;
    }

    public synchronized int getCount() {
        // Returns 0, rather than failing, while no context exists.
        return load() ? held.size() : 0;
    }

    /** Drops every held notification (the list's Clean). */
    public synchronized void clearAll() {
        if (!load()) {
            return;
        }
        held.clear();
        save();
        updateNotification();
    }

    private static String labelOf(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** Loads the saved list once; false while no context is known. */
    private boolean load() {
        // Falls back to ContextHolder so reads work before any screen registers or add supplies a
        // context.
        if (context == null && ContextHolder.get() != null) {
            context = ContextHolder.get();
        }
        if (context == null) {
            return false;
        }
        if (!loaded) {
            // loaded is set before reading, so a corrupt value is tried only once. The list then
            // starts empty instead of being parsed again on every call.
            loaded = true;
            String json = prefs().getString(KEY_HELD, null);
            if (json != null) {
                try {
                    List<ReminderItem> saved = new Gson().fromJson(json, new TypeToken<List<ReminderItem>>() {
                    }.getType());
                    if (saved != null) {
                        held.addAll(saved);
                    }
                } catch (RuntimeException e) {
                    // an unreadable list is dropped
                }
            }
        }
        return true;
    }

    private void save() {
        // The whole list is written as JSON on every change; apply writes it asynchronously.
        prefs().edit().putString(KEY_HELD, new Gson().toJson(held)).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void updateNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // With nothing held, the status notification is removed instead of showing zero.
        if (held.isEmpty()) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not make a second channel; it only
            // updates its name.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.msg_locker_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(context, AppListActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps the single PendingIntent for request code 0 up to date.
        // FLAG_IMMUTABLE is added only from API 23, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The router's icon is used when it is non-zero; otherwise the app icon, then a system
        // chat icon.
        int icon = ActivityRouter.getInstance().getSmallIcon();
        if (icon == 0) {
            icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.msg_locker_held_title, held.size()))
                .setContentText(context.getString(R.string.msg_locker_held_text))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                .setOnlyAlertOnce(true)
                .build();
        // The same id is used each time, so the count notification is replaced in place.
        // setOnlyAlertOnce above keeps later updates from alerting again.
        nm.notify(NOTIFICATION_ID, notification);
    }
}
