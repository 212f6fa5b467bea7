/*
 * Holds one app's package, label, icon and held notifications. The reminder list is never null,
 * because setReminders swaps null for an empty list, so getLatestTime and the adapter can iterate
 * it directly.
 */
package com.lorvono.ui;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One app in the message locker's list, with the notifications held for it (newest first).
 */
public class AppEntry {
    private String packageName;
    private String appName;
    private Drawable icon;
    private List<ReminderItem> reminders = new ArrayList<>();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Returns the live list, not a copy, so callers that add to it change this entry.
     */
    public List<ReminderItem> getReminders() {
        return reminders;
    }

    public void setReminders(List<ReminderItem> reminders) {
        this.reminders = reminders != null ? reminders : new ArrayList<ReminderItem>();
    }

    /** When its newest held notification was posted; 0 when it holds none. */
    public long getLatestTime() {
        // Starting at 0 makes an empty list give 0, which sorts such an app after any app with a
        // held notification.
        long latest = 0;
        for (ReminderItem item : reminders) {
            latest = Math.max(latest, item.getTime());
        }
        return latest;
    }
}
