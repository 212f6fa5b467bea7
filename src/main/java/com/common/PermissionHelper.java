/*
 * A single static call opens the accessibility settings for a result, falling back to the main
 * settings page when the device has no activity for the accessibility settings.
 */
package com.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

/**
 * Sends the user to the system page where this app's accessibility service is turned on.
 */
public class PermissionHelper {

    /** Opens the accessibility settings for the request code; the main settings where there are none. */
    public static void requestPermission(Activity activity, int requestCode) {
        try {
            // Started for a result, so the caller hears in onActivityResult, with the same
            // requestCode on either path, when the user comes back.
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }
}
