/*
 * Groups small data holders used across the app as public nested types: an installed-app record
 * (the outer class itself), scan totals, feature and menu enums, a running-process wrapper with
 * package-based equality, a settings row built through one factory, and an empty marker type. None
 * of them does more than store fields except ProcessInfoWrapper, whose equality makes collections
 * treat two wrappers of one package as the same entry.
 */
package com.valbelix.sty.entity;

import android.graphics.drawable.Drawable;

import com.google.android.gms.cl.data.process.ProcessInfo;

/**
 * Holder of the app's small data types.
 */
public class AppEntity {

    /** An installed app, when an AppEntity stands for one: its package, label and last install or update time. */
    public String packageName;
    public String appName;
    public long lastUpdateTime;

    /**
     * Leaves every field at its default (null names, a time of 0) for callers that fill the public
     * fields afterwards.
     */
    public AppEntity() {
    }

    public AppEntity(String packageName, String appName, long lastUpdateTime) {
        this.packageName = packageName;
        this.appName = appName;
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Totals of the security scans: how many ran, the problems the last one found, when it ran
     * (0 for never) and how many installed apps a scan covers.
     */
    public static class StatisticResult {
        public int scanCount;
        public int problemCount;
        public long lastScanTime;
        public int appCount;
    }

    /**
     * The feature a result page or scan belongs to; sent as the ProcessType extra.
     */
    public enum ProcessType {
        CLEAN, PHONE_BOOST, CPU_COOLER, BATTERY, WIFI, DEEP_SCAN, SECURITY_SCAN, PRIVACY_CLEAN, NOTIFICATION_CLEANER
    }

    /**
     * A running app shown in the cooler list. Two wrappers are equal when they wrap the same
     * package.
     */
    public static class ProcessInfoWrapper {
        public ProcessInfo processInfo;
        public Drawable appIcon;
        /**
         * Starts true, so every new wrapper is ticked until a caller clears it.
         */
        public boolean selected = true;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ProcessInfoWrapper)) {
                return false;
            }
            ProcessInfoWrapper other = (ProcessInfoWrapper) o;
            // When either side has no ProcessInfo, the two are equal only when both lack one;
            // otherwise the package names decide, and the icon and selected flag play no part.
            if (processInfo == null || other.processInfo == null) {
                return processInfo == other.processInfo;
            }
            String pkg = processInfo.getProcess_PackgeName();
            return pkg != null && pkg.equals(other.processInfo.getProcess_PackgeName());
        }

        @Override
        public int hashCode() {
            // Hashes the same package name that equals compares, so wrappers of one package land
            // in the same bucket; a missing ProcessInfo or package name gives 0.
            return processInfo == null || processInfo.getProcess_PackgeName() == null ? 0 : processInfo.getProcess_PackgeName().hashCode();
        }
    }

    /**
     * A row of the side menu header or the permission guide.
     */
    public static class NavHeadData {
        public String mTitle;
        public String mContent;
        public int mResId;
        public boolean mChecked;

        /**
         * mChecked is not set here and starts false.
         */
        public NavHeadData(String title, String content, int resId) {
            mTitle = title;
            mContent = content;
            mResId = resId;
        }
    }

    public enum AppSetItemType {
        TOGGLETEMP, TOGGLE, TOGGLECHECK, MORE, MIDTEXT, NORMALTEXT
    }

    public enum GapType {
        NONE, GPAGROUP, GAPLINE
    }

    /**
     * A settings row: its kind, the gap above it, title and message string ids (negative for
     * none), an icon id (negative for none), a description and whether its bottom part shows.
     */
    public static class AppSetItem {
        public int mIconId;
        public AppSetItemType mType;
        public GapType mGapType;
        public int mTitleId;
        public int mMessage;
        public String mDesc;
        public boolean mEnable;

        /**
         * Copies each argument into the matching field without checks; for example formatItem(-1,
         * MORE, NONE, titleId, -1, null, true) builds a row with no icon and no message.
         */
        public static AppSetItem formatItem(int iconId, AppSetItemType type, GapType gapType, int titleId, int message, String desc, boolean enable) {
            AppSetItem item = new AppSetItem();
            item.mIconId = iconId;
            item.mType = type;
            item.mGapType = gapType;
            item.mTitleId = titleId;
            item.mMessage = message;
            item.mDesc = desc;
            item.mEnable = enable;
            return item;
        }
    }

    /**
     * Posted when the theme settings change.
     */
    public static class ThemeSettingsEntity {
    }
}
