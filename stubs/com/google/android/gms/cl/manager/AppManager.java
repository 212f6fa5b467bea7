/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): running apps,
 * killing them, and the system-app check, through ActivityManager and PackageManager.
 */
package com.google.android.gms.cl.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.cl.CleanAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppManager {

    /**
     * Package names of the other apps that are running: the packages of the running processes and
     * of the running services. Since Android 5.1 / 8.0 these only report this app, so when nothing
     * else shows up the list falls back to the installed user apps that are not in the stopped
     * state (launched and not force-stopped since), which are the ones that can hold background
     * processes. System apps are left out: a boost keeps them.
     */
    public static List<String> getRunningTaskList(Context context) {
        List<String> apps = new ArrayList<>();
        for (String pkg : collectRunning(context).keySet()) {
            if (!isSystemApp(pkg)) {
                apps.add(pkg);
            }
        }
        return apps;
    }

    /** Asks the system to kill the background processes of the package. */
    public static void killApp(Context context, String packageName) {
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            try {
                am.killBackgroundProcesses(packageName);
            } catch (SecurityException e) {
                // the manifest lacks KILL_BACKGROUND_PROCESSES
            }
        }
    }

    /** True for apps in the system image (also when updated); false for user apps and unknown names. */
    public static boolean isSystemApp(String packageName) {
        Context context = CleanAgent.getInstance().getContext();
        if (context == null || packageName == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Running packages (this app left out) with the pids seen for each; fallback entries have none. */
    static Map<String, List<Integer>> collectRunning(Context context) {
        Map<String, List<Integer>> running = new LinkedHashMap<>();
        String self = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo p : processes) {
                    String[] pkgs = p.pkgList;
                    if ((pkgs == null || pkgs.length == 0) && p.processName != null) {
                        pkgs = new String[]{p.processName.split(":")[0]};
                    }
                    if (pkgs == null) {
                        continue;
                    }
                    for (String pkg : pkgs) {
                        add(running, pkg, p.pid, self);
                    }
                }
            }
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo s : services) {
                    if (s.service != null) {
                        add(running, s.service.getPackageName(), s.pid, self);
                    }
                }
            }
        }
        if (running.isEmpty()) {
            PackageManager pm = context.getPackageManager();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                if ((info.flags & ApplicationInfo.FLAG_STOPPED) == 0
                        && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && !info.packageName.equals(self)) {
                    running.put(info.packageName, new ArrayList<Integer>());
                }
            }
        }
        return running;
    }

    private static void add(Map<String, List<Integer>> running, String pkg, int pid, String self) {
        if (pkg == null || pkg.equals(self)) {
            return;
        }
        List<Integer> pids = running.get(pkg);
        if (pids == null) {
            pids = new ArrayList<>();
            running.put(pkg, pids);
        }
        if (pid > 0 && !pids.contains(pid)) {
            pids.add(pid);
        }
    }
}
