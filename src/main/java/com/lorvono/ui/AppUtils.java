/*
 * Static helpers that turn package names into icons, labels and list items for the battery saver.
 * getRunningApps builds its items with getAppName, and isDefaultSelected decides which of those
 * items start ticked.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.IgnoreListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App helpers of the battery saver.
 */
public class AppUtils {

    public static Drawable getAppIcon(Context context, String packageName) {
        return SizeFormatter.getAppIcon(context, packageName);
    }

    /**
     * Asks PackageManager for the label. A package removed since it was listed, or never
     * installed, comes back as its package name instead of failing.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(info.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Whether a running app is listed, ticked, to be stopped: not this app, not a system app and
     * not on the ignore list (which also holds the home screen and the keyboard).
     */
    public static boolean isDefaultSelected(Context context, String packageName) {
        // The null check comes first, so the equals calls never run on null, and a null name is
        // never selected.
        return packageName != null
                && !packageName.equals(context.getPackageName())
                && !AppManager.isSystemApp(packageName)
                && !IgnoreListManager.getIgnore_NoShow_Pkg().contains(packageName);
    }

    /** The running apps, with their labels. */
    public static List<AppInfoItem> getRunningApps(Context context) {
        List<AppInfoItem> items = new ArrayList<>();
        // Makes one label lookup per running package, in the order AppManager returns them.
        for (String pkg : AppManager.getRunningTaskList(context)) {
            items.add(new AppInfoItem(pkg, getAppName(context, pkg)));
        }
        return items;
    }
}
