/*
 * Wraps SizeFormatter's two usage-access checks. isGranted gives the same answer as isEnabled and
 * serves as the row's state in the permission guide.
 */
package com.common;

import android.content.Context;

import com.lorvono.ui.SizeFormatter;

/**
 * Usage access (the permission guide's first row): whether the device has the page that grants
 * it, and whether this app holds it.
 */
public class PermissionChecker {

    /** Whether the device has a usage-access settings page to send the user to. */
    public static boolean isAvailable(Context context) {
        return SizeFormatter.supportsUsageAccess(context);
    }

    /** Whether this app may read usage stats. */
    public static boolean isEnabled(Context context) {
        return SizeFormatter.hasUsageAccess(context);
    }

    /** The row's state: usage access held. */
    public static boolean isGranted(Context context) {
        // The row counts as granted by isEnabled alone; isAvailable has to be asked separately.
        return isEnabled(context);
    }
}
