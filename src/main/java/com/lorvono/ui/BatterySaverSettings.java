/*
 * Reads and writes one boolean preference through PrefUtils3, using the context from
 * ContextHolder.
 */
package com.lorvono.ui;

/**
 * The battery saver reminder switch of the settings screen (battery_saver_title row). On or off, kept in
 * the app's preferences; the parts of the app this switch governs read isEnabled.
 */
public class BatterySaverSettings {
    private static final String KEY = "battery_saver_reminder_enabled";

    public static boolean isEnabled() {
        // True when the switch was never touched, so the reminder starts on.
        return PrefUtils3.getBoolean(ContextHolder.get(), KEY, true);
    }

    public static void setEnabled(boolean enabled) {
        PrefUtils3.putBoolean(ContextHolder.get(), KEY, enabled);
    }
}
