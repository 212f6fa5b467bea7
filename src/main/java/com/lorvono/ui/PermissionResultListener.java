/*
 * Implemented by screens; PermissionChecker calls it on the main thread.
 */
package com.lorvono.ui;

/**
 * Told when the permission a screen needs is granted.
 */
public interface PermissionResultListener {
    void onPermissionGranted();
}
