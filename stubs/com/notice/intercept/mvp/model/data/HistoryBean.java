/*
 * Replacement of the outside notification-interception library com.notice.intercept: one held
 * (intercepted) notification: the app that posted it, when, and its title and text. The app's
 * name and icon come from PackageManager.
 */
package com.notice.intercept.mvp.model.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class HistoryBean {
    private final String packageName;
    private final long postTime;
    private final CharSequence title;
    private final CharSequence text;

    public HistoryBean(String packageName, long postTime, CharSequence title, CharSequence text) {
        this.packageName = packageName;
        this.postTime = postTime;
        this.title = title;
        this.text = text;
    }

    public String getPackageName() {
        return packageName;
    }

    /** When the notification was posted, in ms since the epoch. */
    public long getPostTime() {
        return postTime;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getText() {
        return text;
    }

    /** The posting app's label, or its package name when it is not installed. */
    public CharSequence getName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The posting app's icon, or null when it is not installed. */
    public Drawable getDrawable(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
