/*
 * Stores one boolean under its key through PrefUtils3, using the context ContextHolder holds. The
 * switch reads as on until it is first turned off.
 */
package com.lorvono.ui;

/**
 * The memory reminder switch of the settings screen (memory_title row). On or off, kept in
 * the app's preferences; the parts of the app this switch governs read isEnabled.
 */
public class MemorySettings {
    private static final String KEY = "memory_reminder_enabled";

    public static boolean isEnabled() {
        return PrefUtils3.getBoolean(ContextHolder.get(), KEY, true);
    }

    public static void setEnabled(boolean enabled) {
        PrefUtils3.putBoolean(ContextHolder.get(), KEY, enabled);
    }
}
