/*
 * Replacement of the outside library com.cm.clnlib: its constants (statistics keys, preference
 * keys, broadcast actions, promotion keys, result-analysis enums, a shared layout params).
 */
package com.cm.clnlib;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LibConstants {

    /** Content view below a status-bar view in a vertical LinearLayout: full width, rest of the height. */
    public static final LinearLayout.LayoutParams CONTENT_LAYOUT_PARAMS =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);

    public static class Product {
        public static final int TYPE = 1;
    }

    public static class Action {
        public static final String POWER_CONNECTED = Intent.ACTION_POWER_CONNECTED;
        public static final String POWER_DISCONNECTED = Intent.ACTION_POWER_DISCONNECTED;
    }

    public static class CpuEvent {
        public static final String FIRST_SCAN = "cpu_first_scan";
        public static final String SCAN_STATE = "cpu_scan_state";
        public static final String STATE_SCANNING = "scanning";
        public static final String STATE_CLEANING = "cleaning";
        public static final String SCAN_DURATION = "cpu_scan_duration";
        public static final String PROCESS_COUNT = "cpu_process_count";
        public static final String EXIT_STATE = "cpu_exit_state";
        public static final String RESULT_SHOWN = "cpu_result_shown";
    }

    public static class StatKey {
        public static final String BATTERY_SAVE_TIME = "battery_save_time";
        public static final String CLEAN_SIZE = "clean_size";
        public static final String BOOST_SIZE = "boost_size";
    }

    public static class StatKeys {
        public static final String SCAN_START = "scan_start";
        public static final String SCAN_INFO = "scan_info";
        public static final String SCAN_END = "scan_end";
        public static final String SCAN_CANCEL = "scan_cancel";
    }

    public static class PrefKeys {
        public static final String FIRST_LAUNCH_TIME = "first_launch_time";
        public static final String SCANNED_SIZE = "photo_scanned_size";
    }

    public static class PhotoPrefs {
        public static final String TOTAL_SIZE = "photo_total_size";
    }

    public static class PromotePref {
        public static final String SHOW_COUNT = "promote_show_count";
        public static final String CLICK_COUNT = "promote_click_count";
    }

    /** Keys of AppConfigBean.AdConfigBean.importAd (promoted apps). */
    public static class PromoteApp {
        public static final String POWER_SAVE = "power_save";
        public static final String COOL_DOWN = "cool_down";
    }

    /** Keys of AppConfigBean.AdConfigBean.importAd (promoted apps). */
    public static class AppPackages {
        public static final String BATTERY = "battery";
    }

    public static class ResultState {
        public static final String BATTERY = "battery";
        public static final String CLEAN = "clean";
    }

    public enum AnalyseMainCardEnum {
    }

    public enum AnalyseDealResultEnum {
        NONE, INGORE, SHARE, PHONE_STATUE, SUMMARISE, BATTERY_INFO, APPLOCK_MORE_APPS, FUNCTION_CARD,
        FAST_CHARGE, BATTERY_INNER, CLEAN_INNER, BOOST_INNER, FILE_SCAN, CPU_NORMAL, CPU_HIGH,
        NOTIFICATION_CLEANER, FACEBOOK, SUPO_BATTERY, SUPO_CLEAN, APPLOCK_GUIDE
    }
}
