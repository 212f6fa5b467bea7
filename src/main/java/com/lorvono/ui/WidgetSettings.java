/*
 * Reads and writes one boolean preference through ContextHolder's context.
 */
package com.lorvono.ui;

/**
 * The desktop widget switch of the settings screen (desktop_widget_setting_title row). On or off, kept in
 * the app's preferences; the parts of the app this switch governs read isEnabled.
 */
public class WidgetSettings {
    private static final String KEY = "desktop_widget_enabled";

    public static boolean isEnabled() {
        // Off until setEnabled(true) is called. Each call re-reads the stored value, so a change
        // applies at once.
        return PrefUtils3.getBoolean(ContextHolder.get(), KEY, false);
    }

    public static void setEnabled(boolean enabled) {
        PrefUtils3.putBoolean(ContextHolder.get(), KEY, enabled);
    }
}
