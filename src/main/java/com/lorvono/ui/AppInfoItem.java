/*
 * An immutable pair of an app's package name and label, both fixed by the constructor and possibly
 * null.
 */
package com.lorvono.ui;

/**
 * An installed app: package name and label.
 */
public class AppInfoItem {
    private final String packageName;
    private final String appName;

    public AppInfoItem(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
