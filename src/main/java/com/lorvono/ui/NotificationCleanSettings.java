/*
 * Stores the notification cleaner switch as a boolean preference under one key, through PrefUtils3
 * and the app context from ContextHolder. A switch that was never set reads as on.
 */
package com.lorvono.ui;

/**
 * The notification cleaner switch of the settings screen (notification_settings row). On or off, kept in
 * the app's preferences; the parts of the app this switch governs read isEnabled.
 */
public class NotificationCleanSettings {
    private static final String KEY = "notification_clean_enabled";

    public static boolean isEnabled() {
        return PrefUtils3.getBoolean(ContextHolder.get(), KEY, true);
    }

    public static void setEnabled(boolean enabled) {
        PrefUtils3.putBoolean(ContextHolder.get(), KEY, enabled);
    }
}
