/*
 * Wraps PackageManager calls for one package at a time, turning NameNotFoundException into plain
 * answers: false, -1 or null. isInstalled also accepts a null context or an empty name, while the
 * other methods expect a context.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Installed-app look-ups through PackageManager: whether a package is installed, its version
 * code and icon, and launching it.
 */
public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Flag 0 asks for the basic package info only; the call succeeding is the answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed version code, or -1 when the package is not installed. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Reads the int versionCode field, which is deprecated in later APIs, hence the
            // suppression.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The app's icon, or null when it is not installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Starts the app's launcher screen; false when it has none (or is not installed). */
    public static boolean launchApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null both for a missing package and for one with no
        // launcher activity, so a single check covers both cases.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK is needed because the context may not be an Activity; starting an activity from
        // a non-Activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
