/*
 * Holds constant strings only: the rule names that the pop cards and their stored counters are
 * keyed by, the English card texts with a placeholder for the card's figure, one remote-config
 * key, and statistics event names. Nothing here is computed. A value is used wherever it is read,
 * so changing one changes a stored key, a shown text or a reported event name.
 */
package com.lorvono.ui;

/**
 * Texts of the pop-up cards and the names they are kept under: the pop rule names (popAlpha ...
 * popTheta, which BasePopChecker.PopPrefKeys gives the cards), the cards' templates ("###" and
 * "%s" are replaced by the card's figure), and the statistics event names PrefKeys groups.
 */
public class PopStrings {

    // Pop rule names: one per pop card; the per-rule counters and times are stored under them.
    public static final String popAlpha = "pop_battery";
    /**
     * These values are keys of saved data, so renaming one leaves the counters and times already
     * stored under the old name unread.
     */
    public static final String popBeta = "pop_usage_history";
    public static final String popGamma = "pop_junk_clean";
    public static final String popDelta = "pop_phone_boost";
    public static final String popEpsilon = "pop_rescan";
    public static final String popZeta = "pop_cpu_cool";
    /**
     * The two reserved names have no card texts in this class.
     */
    public static final String popEta = "pop_reserved_one";
    public static final String popTheta = "pop_reserved_two";

    // Battery card: "###" is the number of running apps.
    public static final String batteryCardText = "### apps are draining your battery";
    /**
     * The leading space lets the suffix follow the figure directly, so "35%" + batteryFillSuffix
     * gives "35% battery left".
     */
    public static final String batteryFillSuffix = " battery left";
    public static final String batteryTips = "Stop them to make your battery last longer.";
    public static final String batterySubtitle = "Battery Saver";

    // Junk card: "%s" is the size of the junk found.
    public static final String junkTemplate = "%s of junk files are taking up your storage";
    public static final String junkNotifyTitle = "Junk Clean";
    public static final String junkButton = "Clean";

    // Phone boost card: "###" is the memory in use, in percent.
    public static final String boostFillText = "### of your memory is in use";
    public static final String boostTips = "Close the apps running in the background to speed up your phone.";
    public static final String boostSubtitle = "Phone Boost";

    // CPU card: "###" is the apps heating the CPU and its temperature.
    public static final String processTemplate = "Your CPU is hot: ###";
    public static final String processNotifyTitle = "CPU Cooler";
    public static final String processButton = "Cool down";

    // Rescan card: "%s" is the name of the app installed since the last check.
    public static final String rescanTitle = "A new app was installed";
    /**
     * String.format(rescanTemplate, "Notes") gives "Notes has not been scanned yet". The name goes
     * in as it is given.
     */
    public static final String rescanTemplate = "%s has not been scanned yet";
    public static final String rescanNotifyTitle = "Security Scan";
    public static final String rescanButton = "Scan";
    public static final String rescanFooter = "Scan it for viruses and risky permissions.";

    /** Remote-config key of the link a share carries. */
    public static final String shareLinkKey = "share_link";

    // Statistics event names (PrefKeys groups them).
    public static final String KEY_TIME_ONE = "junk_clean_page";
    public static final String KEY_TIME_TWO = "junk_clean_done";
    public static final String KEY_APP_ONE = "battery_save";
    public static final String KEY_APP_TWO = "battery_page";
    public static final String KEY_APP_THREE = "boost_page";
    public static final String KEY_APP_FOUR = "boost_done";
    public static final String KEY_APP_FIVE = "app_lock_page";
    public static final String KEY_HOST_ONE = "cpu_cooler_page";
    public static final String KEY_HOST_TWO = "cpu_cooler_done";
    public static final String KEY_CONFIG_ONE = "settings_page";
    public static final String KEY_CONFIG_TWO = "settings_changed";
    /**
     * These three values are the same strings as the preference keys that PrefsHelper stores its
     * option switches under ("option_first", "option_second", "option_third"), so one string names
     * both the event and the setting.
     */
    public static final String KEY_OPTION_ONE = "option_first";
    public static final String KEY_OPTION_TWO = "option_second";
    public static final String KEY_OPTION_THREE = "option_third";
    public static final String KEY_DEVICE_ONE = "permission_guide_page";
    public static final String KEY_DEVICE_TWO = "permission_granted";
    public static final String KEY_DEVICE_THREE = "device_storage";
    public static final String KEY_DEVICE_FOUR = "device_memory";
    public static final String KEY_DEVICE_FIVE = "device_battery";
    public static final String KEY_NETWORK_ONE = "wifi_check_page";
    public static final String KEY_NETWORK_TWO = "wifi_speed_test";
    public static final String KEY_NETWORK_THREE = "wifi_check_done";
    /**
     * The agreement events are shown, a second option and skipped. Their values are separate
     * strings, so each is counted on its own.
     */
    public static final String KEY_ITEM_ONE = "agreement_shown";
    public static final String KEY_ITEM_TWO = "agreement_option_b";
    public static final String KEY_ITEM_THREE = "agreement_skipped";
}
