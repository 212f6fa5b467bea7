/*
 * A lazily created singleton that holds no state of its own: isEnabled and setEnabled read and
 * write one boolean preference through PrefUtils3, with the context from ContextHolder, which must
 * be set first.
 */
package com.lorvono.ui;

/**
 * The CPU cooler reminder switch of the settings screen (cpu_cooler_title row). On or off, kept
 * in the app's preferences; the parts of the app this switch governs read isEnabled.
 */
public class CoolerSettings {
    private static final String KEY = "cooler_reminder_enabled";
    private static CoolerSettings instance;

    public static synchronized CoolerSettings getInstance() {
        if (instance == null) {
            instance = new CoolerSettings();
        }
        return instance;
    }

    public boolean isEnabled() {
        // Defaults to true, so the reminder is on until the user turns it off.
        return PrefUtils3.getBoolean(ContextHolder.get(), KEY, true);
    }

    public void setEnabled(boolean enabled) {
        PrefUtils3.putBoolean(ContextHolder.get(), KEY, enabled);
    }
}
