/*
 * Bean of the outside app-lock library com.msg.lck (the app it hands to ILockerCallBack.onAppExit),
 * kept in the package the app imports it from: an installed app by package, with its label and
 * icon from PackageManager.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppInfo {
    private final String packageName;
    private CharSequence appName;

    public AppInfo(String packageName, CharSequence appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    /** Label read from PackageManager (the package name when the app is not installed). */
    public AppInfo(Context context, String packageName) {
        this.packageName = packageName;
        PackageManager pm = context.getPackageManager();
        try {
            this.appName = pm.getApplicationInfo(packageName, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            this.appName = packageName;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getAppName() {
        return appName;
    }

    /** The app's icon, or null when it is not installed. */
    public Drawable getIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
