/*
 * Wraps one Activity and sends its storage check either to a deferred success callback or to the
 * system request, through the package's PermissionUtils.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The storage permission of a screen: request() tells the screen at once (on the next pass of the
 * main loop, so its onCreate has finished) when the permission is held, and otherwise asks the
 * system for it with request code 3, whose answer the screen's onRequestPermissionsResult handles.
 */
public class PermissionChecker {
    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public void request() {
        if (PermissionUtils.hasPermission(activity)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, not when it was queued: a screen that closed
                    // meanwhile, or one that does not implement PermissionResultListener, gets no
                    // call.
                    if (!activity.isFinishing() && activity instanceof PermissionResultListener) {
                        ((PermissionResultListener) activity).onPermissionGranted();
                    }
                }
            });
        } else {
            PermissionUtils.requestPermission(activity);
        }
    }
}
