/*
 * Static, stateless access to one boolean preference through PrefUtils3; ContextHolder must be set
 * before either call.
 */
package com.lorvono.ui;

/**
 * The game mode switch of the settings screen (game_mode_title row). On or off, kept in
 * the app's preferences; the parts of the app this switch governs read isEnabled.
 */
public class GameModeSettings {
    private static final String KEY = "game_mode_enabled";

    public static boolean isEnabled() {
        // Defaults to false, so game mode is off until it is switched on.
        return PrefUtils3.getBoolean(ContextHolder.get(), KEY, false);
    }

    public static void setEnabled(boolean enabled) {
        PrefUtils3.putBoolean(ContextHolder.get(), KEY, enabled);
    }
}
