/*
 * Holds its four values in private fields reached only through getters and setters, with no
 * validation, so a bean is built empty and filled field by field.
 */
package com.valbelix.sty.entity;

import android.graphics.drawable.Drawable;

/**
 * An app in the battery saver's list: package, name, icon and whether it is ticked to be stopped.
 */
public class BatteryBean {
    private String packageName;
    private String appName;
    private Drawable appIcon;
    private boolean selected;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * The flag starts false, so a new bean is unticked until setSelected(true) is called.
     */
    public boolean getIsSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
