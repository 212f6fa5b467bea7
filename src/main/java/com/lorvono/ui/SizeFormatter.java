/*
 * Static helpers for size texts, app and device lookups, sharing, usage access and feature
 * switches. A size is formatted in two steps: it is divided by 1024 again and again to pick a unit
 * index, then divided once by 1024 to that power to get the number. formatSize and all its aliases
 * go through formatSizeNumber and formatSizeUnit. The feature switches read one static Config,
 * which starts with everything on and is replaced as a whole by init. Usage access combines an
 * AppOpsManager check with a preference flag: the flag is set when the settings page is opened and
 * cleared once access is seen as granted.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Size texts, app icons, the device's language, usage access and the feature switches of the
 * app's configuration.
 */
public class SizeFormatter {

    /**
     * The order matters: unitIndex counts steps of 1024 into this array and stops at TB.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static final String PREF_WAITING_PERMISSION = "waiting_usage_permission";
    private static final String PREF_CACHE_STATE = "cache_state";
    private static final String PREF_NOTIFICATION_STYLE = "notification_style";

    /**
     * Shared by every caller; until init runs, the defaults from getDefault apply.
     */
    private static Config config = getDefault();

    /**
     * Which optional parts of the app are on.
     */
    public static class Config {
        public boolean notificationCleaner = true;
        public boolean optionalCard = true;
        public boolean appCard = true;
        public boolean fastCharger = true;
        public int guideCardPosition = PrefsHelper.CardPosition.BOTTOM;
    }

    public static Config getDefault() {
        return new Config();
    }

    public static void init(Context context, Config newConfig) {
        // Replaces the whole Config at once; the context argument is not used.
        config = newConfig;
    }

    /** Whether the notification cleaner is on. */
    public static boolean isEnabled(Context context) {
        return config.notificationCleaner;
    }

    public static boolean isNotificationCleanerEnabled(Context context) {
        return config.notificationCleaner;
    }

    public static boolean isOptionalCardEnabled(Context context) {
        return config.optionalCard;
    }

    public static boolean isAppCardEnabled(Context context) {
        return config.appCard;
    }

    /** The fast charger guide shows once, while it is on in the configuration. */
    public static boolean shouldShowFastCharger(Context context) {
        // Asking uses up the single showing: the first call that returns true stores the flag, and
        // every later call returns false.
        if (!config.fastCharger || PrefUtils3.getBoolean(context, "fast_charger_shown", false)) {
            return false;
        }
        PrefUtils3.putBoolean(context, "fast_charger_shown", true);
        return true;
    }

    public static int getGuideCardPosition() {
        return config.guideCardPosition;
    }

    private static int unitIndex(long size) {
        int index = 0;
        double value = size;
        // For example, 1536 becomes 1.5 after one step, giving index 1 (KB). Values of 1024 TB or
        // more stay at index 4. Negative sizes never enter the loop and stay at index 0.
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    /** The number part of a size: whole bytes, or one decimal in KB, MB, GB. */
    public static String formatSizeNumber(long size) {
        int index = unitIndex(size);
        if (index == 0) {
            // Index 0 covers 0 to 1023 bytes and all negative sizes; negative sizes print as 0.
            return String.valueOf(Math.max(size, 0));
        }
        // Locale.US keeps the decimal point a dot. 1536 gives "1.5". 1048575 gives "1024.0",
        // because the unit is chosen before the number is rounded.
        return String.format(Locale.US, "%.1f", size / Math.pow(1024, index));
    }

    /** The unit part of a size: B, KB, MB, GB or TB. */
    public static String formatSizeUnit(long size) {
        return UNITS[unitIndex(size)];
    }

    /** A size with its unit, such as "12.5 MB". */
    public static String formatSize(long size) {
        // Both parts work out the unit index from the same size, so the number and the unit always
        // agree.
        return formatSizeNumber(size) + " " + formatSizeUnit(size);
    }

    public static String format(long size) {
        return formatSize(size);
    }

    public static String formatNumber(long size) {
        return formatSizeNumber(size);
    }

    public static String getUnit(long size) {
        return formatSizeUnit(size);
    }

    public static String formatUnit(long size) {
        return formatSizeUnit(size);
    }

    /** The number and the unit of a size, in that order. */
    public static String[] formatSizeParts(long size) {
        return new String[]{formatSizeNumber(size), formatSizeUnit(size)};
    }

    public static String[] splitSize(long size) {
        return formatSizeParts(size);
    }

    /** The number shown while a size counts up during a scan. */
    public static String formatCountingSize(long size) {
        return formatSizeNumber(size);
    }

    /** The number shown while a size counts down during a clean. */
    public static String formatShrinkingSize(long size) {
        return formatSizeNumber(size);
    }

    /** A size in MB with two decimals, for reports. */
    public static String formatForReport(long size) {
        // The unit is always MB, whatever the size; 5,242,880 bytes gives "5.00".
        return String.format(Locale.US, "%.2f", size / (1024.0 * 1024.0));
    }

    /**
     * Whether at least interval milliseconds have passed since time.
     */
    public static boolean isWithin(long interval, long time) {
        // True once the interval has passed. With time 10,000 and interval 5,000, it turns true
        // when the clock reaches 15,000.
        return System.currentTimeMillis() - time >= interval;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and gives 0 when there is
        // none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gets the system's default activity icon instead of an error.
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * Uses the PackageManager passed in; context is not used.
     */
    public static void loadAppIcon(Context context, String packageName, PackageManager pm, ImageView view) {
        try {
            view.setImageDrawable(pm.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            view.setImageDrawable(pm.getDefaultActivityIcon());
        }
    }

    /** The apps the user installed, system apps left out. */
    public static List<ApplicationInfo> getInstalledApps(Context context) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Updated system apps keep FLAG_SYSTEM, so they are left out as well.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info);
            }
        }
        return apps;
    }

    /** The language code of the locale the app shows, such as "en" or "fr". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static void share(Activity activity, String link, String packageName, String title, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null or empty link leaves the text as it is; otherwise the link follows a space.
        // packageName is not used.
        intent.putExtra(Intent.EXTRA_TEXT, link == null || link.isEmpty() ? text : text + " " + link);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /** The home tip for app lock shows until the user has entered app lock, once a day at most. */
    public static boolean shouldShowAppLockTip(Activity activity) {
        PrefsHelper prefs = PrefsHelper.getInstance();
        // Both conditions must hold: app lock was never entered, and more than 24 hours have
        // passed since HOME_TIP_TIME. With no stored time, the default of 0 lets the time check
        // pass.
        return !prefs.getBoolean(PrefsHelper.Keys.APP_LOCK_ENTERED, false)
                && System.currentTimeMillis() - prefs.getLong(PrefsHelper.Keys.HOME_TIP_TIME, 0L) > 24 * 60 * 60 * 1000L;
    }

    public static boolean getCacheState() {
        return PrefsHelper.getInstance().getBoolean(PREF_CACHE_STATE, false);
    }

    /**
     * context is not used; the state is stored through PrefsHelper.
     */
    public static void applyCacheState(Context context, boolean state) {
        PrefsHelper.getInstance().putBoolean(PREF_CACHE_STATE, state);
    }

    public static int getNotificationStyle() {
        // Read through PrefUtils3 with ContextHolder's Context. This is the store that
        // showNotification writes to with its own context.
        return PrefUtils3.getInt(ContextHolder.get(), PREF_NOTIFICATION_STYLE, 0);
    }

    /** Shows the quick notification in the given style. */
    public static void showNotification(Context context, int style) {
        PrefUtils3.putInt(context, PREF_NOTIFICATION_STYLE, style);
        QuickNotification.update(context, true);
    }

    public static boolean supportsUsageAccess(Context context) {
        // Needs Android 5 or later and also an activity that handles the usage access settings
        // screen.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Android 5 there is no usage access to grant, so access counts as granted.
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; MODE_DEFAULT, where the permission decides, is treated here as
        // not granted.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isUsageAccessReady(Context context) {
        return supportsUsageAccess(context) && hasUsageAccess(context);
    }

    /** Whether usage access was asked for and the answer is still awaited. */
    public static boolean isWaitingForPermission(Context context) {
        return PrefUtils3.getBoolean(context, PREF_WAITING_PERMISSION, false);
    }

    /** Whether usage access is granted; a granted access ends the wait. */
    public static boolean isPermissionGranted(Context context) {
        boolean granted = hasUsageAccess(context);
        if (granted) {
            // Clearing the flag means isWaitingForPermission turns false once a grant has been
            // seen.
            PrefUtils3.putBoolean(context, PREF_WAITING_PERMISSION, false);
        }
        return granted;
    }

    /**
     * Explains why usage access is needed; OK opens its settings page for the request code and
     * starts the poller, Cancel stops it.
     */
    public static void showDialog(final Activity activity, String message, final Handler handler, final Runnable poller, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before leaving for settings, so a screen that resumes
                        // later can tell that the request is pending.
                        PrefUtils3.putBoolean(activity, PREF_WAITING_PERMISSION, true);
                        try {
                            activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
                        } catch (Exception e) {
                            // If no activity handles the settings page, the explanation is shown
                            // as a toast instead.
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                        // The poller starts whether or not settings opened. Cancel only removes
                        // poller runs that are already queued on this handler.
                        handler.post(poller);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.removeCallbacks(poller);
                    }
                })
                .show();
    }

    /** Tells the user which switch to turn on in the app's settings page. */
    public static void showPermissionGuide(Activity activity) {
        Toast.makeText(activity, activity.getString(com.valbelix.sty.R.string.permission_guide_storage), Toast.LENGTH_LONG).show();
    }
}
