/*
 * Reads and writes one boolean preference through PrefUtils3, using the context from
 * ContextHolder, so callers pass no context; the switch counts as on until it is first set.
 */
package com.lorvono.ui;

/**
 * The clean report switch of the settings screen (dialog_title row). On or off, kept in
 * the app's preferences; the parts of the app this switch governs read isEnabled.
 */
public class CleanReportSettings {
    private static final String KEY = "clean_report_enabled";

    public static boolean isEnabled() {
        return PrefUtils3.getBoolean(ContextHolder.get(), KEY, true);
    }

    public static void setEnabled(boolean enabled) {
        PrefUtils3.putBoolean(ContextHolder.get(), KEY, enabled);
    }
}
