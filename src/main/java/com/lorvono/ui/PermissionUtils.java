/*
 * Static checks and requests for the storage and internet permissions through the support library,
 * plus the jump to the app's page in the system settings.
 */
package com.lorvono.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks of the permissions the app asks for at run time.
 */
public class PermissionUtils {
    public static boolean hasInternetPermission(Context context) {
        // INTERNET is a normal permission granted at install, so this is true whenever the
        // manifest declares it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the storage the scans read and clean may be used. */
    public static boolean hasPermission(Context context) {
        // Only write access is checked, while the request below asks for read and write together.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for storage with request code 3, the one PermissionActivity handles. */
    public static void requestPermission(Activity activity) {
        // Code 3 must match the code the screen's onRequestPermissionsResult looks for; changing
        // it here alone breaks that hand-off.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
    }

    /**
     * Opens this app's page in the system settings, where permissions are switched on; the return
     * comes with request code 2, on which PermissionActivity checks the permission again.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        // Started for a result, so the screen gets control back with code 2 when the user returns.
        activity.startActivityForResult(intent, 2);
    }
}
