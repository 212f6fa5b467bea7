/*
 * Static helpers that each read one system service or list and return a plain value, with no state
 * kept between calls. A missing service gives a neutral answer: 0 percent memory used, or no
 * Wi-Fi.
 */
package com.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.IgnoreListManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Small device checks: elapsed intervals, memory in use, running apps, Wi-Fi connection.
 */
public class DeviceUtils {

    /** Whether at least interval milliseconds have passed since lastTime. */
    public static boolean isIntervalPassed(long interval, long lastTime) {
        // For example, an interval of 60000 with lastTime 30000 ms ago gives 30000, which is below
        // 60000, so the result is false.
        return System.currentTimeMillis() - lastTime >= interval;
    }

    /** The share of memory in use, 0 to 100; 0 when the system gives no figures. */
    public static int getMemoryUsedPercent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps the percentage exact in long arithmetic. For example,
        // totalMem 4000 and availMem 1000 give 3000 × 100 / 4000 = 75.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /** Whether the active network is a connected Wi-Fi network. */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connected mobile network reads false, and getActiveNetworkInfo is null when there is
        // no network at all.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The other running user apps a boost may stop: not system apps, not on the ignore list. */
    public static List<String> getRunningUserApps(Context context) {
        Set<String> ignored = IgnoreListManager.getIgnore_NoShow_Pkg();
        List<String> apps = new ArrayList<>();
        for (String pkg : AppManager.getRunningTaskList(context)) {
            // Skips this app itself, packages on IgnoreListManager's list, and system apps.
            if (!pkg.equals(context.getPackageName()) && !ignored.contains(pkg) && !AppManager.isSystemApp(pkg)) {
                apps.add(pkg);
            }
        }
        return apps;
    }
}
