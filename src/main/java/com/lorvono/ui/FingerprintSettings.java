/*
 * Stores the user's choice in its own private preferences file and checks the device on demand;
 * both need ContextHolder to be set.
 */
package com.lorvono.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Whether the user wants to unlock with a fingerprint (off until switched on in the app lock
 * screen), and whether this device can.
 */
public class FingerprintSettings {
    private static final String PREFS = "app_lock_fingerprint";
    private static final String KEY_ENABLED = "fingerprint_enabled";
    private static final FingerprintSettings INSTANCE = new FingerprintSettings();

    public static FingerprintSettings getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        // Defaults to false, so fingerprint unlock stays off until setEnabled(true) is called.
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        // apply writes to disk in the background; a later isEnabled in the same process already
        // sees the new value.
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** Android 6 or later, a fingerprint sensor, at least one enrolled finger and the permission. */
    public boolean isAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Context context = ContextHolder.get();
        // The permission is checked before the manager is touched, because its calls need it. A
        // missing context also counts as unavailable.
        if (context == null || context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    private SharedPreferences prefs() {
        return ContextHolder.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
