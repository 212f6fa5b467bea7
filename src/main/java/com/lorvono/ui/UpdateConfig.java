/*
 * Reads the update-check settings from preferences through ContextHolder's context on every call.
 * Each setting has a built-in default: enabled, 12-hour checks, 24-hour spacing and three shows.
 */
package com.lorvono.ui;

import android.content.Context;

import com.valbelix.sty.R;

/**
 * Settings of the update check: on or off, the URL the update info is fetched from (a setting;
 * by default the string g2_update_url, empty: no check until one is set), how often the check
 * runs, and how often and how many times one version may be announced.
 */
public class UpdateConfig {
    public static final String KEY_ENABLED = "update_check_enabled";
    public static final String KEY_URL = "update_check_url";
    public static final String KEY_CHECK_INTERVAL_HOURS = "update_check_interval_hours";
    public static final String KEY_SHOW_INTERVAL_HOURS = "update_show_interval_hours";
    public static final String KEY_MAX_SHOW_TIMES = "update_max_show_times";

    private static UpdateConfig instance;

    /**
     * Created lazily under the class lock. It has no state of its own, because every getter
     * re-reads preferences.
     */
    public static synchronized UpdateConfig getInstance() {
        if (instance == null) {
            instance = new UpdateConfig();
        }
        return instance;
    }

    private Context context() {
        return ContextHolder.get();
    }

    public boolean isEnabled() {
        // On by default: a missing key reads as true.
        return PrefUtils3.getBoolean(context(), KEY_ENABLED, true);
    }

    /** The update info URL; empty when none is set. */
    public String getUrl() {
        Context context = context();
        // The resource string is only the default, used while no URL is stored under KEY_URL.
        return PrefUtils3.getString(context, KEY_URL, context.getString(R.string.g2_update_url));
    }

    public void setUrl(String url) {
        PrefUtils3.putString(context(), KEY_URL, url);
    }

    /** Hours between two checks. */
    public long getCheckIntervalHours() {
        // Clamped to at least one hour, so a stored 0 or negative value still gives a check every
        // hour.
        return Math.max(1, PrefUtils3.getLong(context(), KEY_CHECK_INTERVAL_HOURS, 12L));
    }

    /** Hours that must pass after an update notification before the next one. */
    public long getShowIntervalHours() {
        // Unlike the check interval, this value is not clamped, so 0 or a negative value passes
        // through.
        return PrefUtils3.getLong(context(), KEY_SHOW_INTERVAL_HOURS, 24L);
    }

    /** How many notifications one installed version gets at most. */
    public int getMaxShowTimes() {
        return PrefUtils3.getInt(context(), KEY_MAX_SHOW_TIMES, 3);
    }
}
