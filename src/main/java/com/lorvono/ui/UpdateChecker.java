package com.lorvono.ui;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the update check found: the latest version offered, compared with the installed one.
 */
public class UpdateChecker {
    public static final String KEY_LATEST_VERSION_CODE = "latest_version_code";
    private static UpdateChecker instance;
    private final Context context;

    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    public int getLatestVersionCode() {
        return PrefUtils3.getInt(context, KEY_LATEST_VERSION_CODE, 0);
    }

    public int getInstalledVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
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
}
