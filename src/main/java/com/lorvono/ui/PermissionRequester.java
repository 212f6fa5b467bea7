/*
 * Passes runtime permission requests straight to ActivityCompat.requestPermissions;
 * requestPermissions is the same call under another name.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionRequester {
    public static void request(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        request(activity, permissions, requestCode);
    }
}
