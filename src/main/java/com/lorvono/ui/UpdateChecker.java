/*
 * Decides whether a newer version is known and whether to prompt for it. Every call reads the
 * preference values fresh.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the update check found: the latest version offered, compared with the installed one, and
 * when to prompt for it.
 */
public class UpdateChecker {
    public static final String KEY_LATEST_VERSION_CODE = "latest_version_code";
    private static final String KEY_PROMPT_TIME = "update_prompt_time";
    private static UpdateChecker instance;
    private final Context context;

    private UpdateChecker(Context context) {
        // Keeping the application context means the process-wide singleton does not hold an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    public int getLatestVersionCode() {
        // Reads 0 until an update check has stored a positive latest code, so before any check
        // hasUpdate is false.
        return PrefUtils3.getInt(context, KEY_LATEST_VERSION_CODE, 0);
    }

    private int getInstalledVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package reads as version 0, so any stored latest code above 0 counts as
            // an update.
            return 0;
        }
    }

    /** Whether the latest version offered is newer than the installed one. */
    public boolean hasUpdate() {
        return getLatestVersionCode() > getInstalledVersionCode();
    }

    public boolean hasNewVersion() {
        return hasUpdate();
    }

    public int getLatestVersion() {
        return getLatestVersionCode();
    }

    /** The prompt is on until the user has gone to the store for the latest version. */
    public boolean isPromptEnabled() {
        // PrefsHelper's saved code is compared by plain inequality, so any mismatch, higher or
        // lower, leaves the prompt on.
        return PrefsHelper.getInstance().getSavedVersionCode() != getLatestVersionCode();
    }

    /** The prompt comes at most once a day. */
    public boolean isPromptDue() {
        // Example: with no stored time, the gap since 0 is far over 86,400,000 ms, so the first
        // prompt is due at once.
        return System.currentTimeMillis() - PrefUtils3.getLong(context, KEY_PROMPT_TIME, 0L) > 24 * 60 * 60 * 1000L;
    }

    public void onPromptShown() {
        // Call this only when the prompt has actually been shown, because it restarts the 24-hour
        // wait.
        PrefUtils3.putLong(context, KEY_PROMPT_TIME, System.currentTimeMillis());
    }
}
