/*
 * Holds only compile-time constants in nested classes and enums; nothing here has behavior. The
 * string values are the actual keys stored or sent, so changing a value's text, not just its field
 * name, breaks anything saved or passed under the old text. Static final String and int constants
 * are also copied into the classes that use them at compile time, so those classes must be rebuilt
 * after a change.
 */
package com.valbelix.sty.constant;

/**
 * App-wide keys and values: ad slots, intent extras, preference keys and scan types.
 */
public class Constant {

    /**
     * Loose keys outside the groups below; their texts, not their names, are what gets matched.
     */
    public static final String IS_WIFI_SAFE = "_is_wifi_safe";
    public static final String IS_SIGNAL_BOOSTED = "_is_signal_boosted";
    public static final String SPEED_TEST_RESULT = "_speed_test_result";
    public static final String MOBILE_SPEED = "mobile_speed";

    /**
     * Slot names as plain strings. Each value is distinct and, as SLOT_RESULT_Full_SCREEN shows,
     * all lower case whatever the field's case.
     */
    public static class AD_SLOT_NAME {
        public static final String SLOT_REAL_TIME_AD = "slot_real_time_ad";
        public static final String SLOT_RESULT_ONE = "slot_result_one";
        public static final String SLOT_RESULT_TWO = "slot_result_two";
        public static final String SLOT_RESULT_THREE = "slot_result_three";
        public static final String SLOT_RESULT_FOUR = "slot_result_four";
        public static final String SLOT_RESULT_Full_SCREEN = "slot_result_full_screen";
        public static final String SLOT_SCREEN_AD_ONE = "slot_screen_ad_one";
        public static final String SLOT_BATTERY_ONE = "slot_battery_one";
        public static final String SLOT_BATTERY_TWO = "slot_battery_two";
        public static final String SLOT_BATTERY_THREE = "slot_battery_three";
        public static final String SLOT_BATTERY_FOUR = "slot_battery_four";
        public static final String SLOT_BATTERY_FIVE = "slot_battery_five";
        public static final String SLOT_CLEANER = "slot_cleaner";
        public static final String SLOT_COVER = "slot_cover";
        public static final String SLOT_DEFENDER_ONE = "slot_defender_one";
        public static final String SLOT_DEFENDER_TWO = "slot_defender_two";
        public static final String SLOT_POP_AD = "slot_pop_ad";
    }

    /**
     * How a cooling run ended; the result page reads it from the DoneWithType extra.
     */
    public enum DoneWithType {
        /**
         * Adding or reordering constants changes ordinal() and the order of values(), which
         * matters wherever this type travels as a number.
         */
        EMPTY, COOLED
    }

    public static class IntentAction {
        /**
         * INTNT_TYPE is the extra's key and the two ints are its values; an int extra read with
         * default 0 matches neither.
         */
        public static final String INTNT_TYPE = "intent_type";
        public static final int INTNT_TYPE_CARD_CLICK = 1;
        public static final int INTNT_TYPE_RESCAN = 2;
    }

    public static class Pref {
        public static final String IS_FIRST_LAUNCH = "is_first_launch";
        /**
         * The text of FIRST_LAUNCH_TIME is first_launch_date, so code must use the constant rather
         * than a text guessed from its name.
         */
        public static final String FIRST_LAUNCH_TIME = "first_launch_date";
        public static final String FIRST_SCAN_TIME = "first_scan_time";
        public static final String IS_ALREADY_SCORE = "is_already_score";
        public static final String SCORE_TIME = "score_time";
        public static final String PROMOTE_AD_TIME_STEP = "promote_ad_time_step";
        public static final String SCREEN_AD_SHOW_TIME = "screen_ad_show_time";
    }

    public static class ProcessKey {
        /**
         * Keys of the extras that carry a process's type, its source and its DoneWithType outcome.
         */
        public static final String ProcessType = "process_type";
        public static final String ProcessTypeSource = "process_type_source";
        public static final String DoneWithType = "done_with_type";

        public static class ProcessTypeFromSource {
            /**
             * Source numbers run from 0 to 8, one per entry point. A new source needs an unused
             * number, since readers can tell sources apart only by value.
             */
            public static final int fromhome = 0;
            public static final int fromsidebar = 1;
            public static final int frompush = 2;
            public static final int persistPush = 3;
            public static final int fromDialog = 4;
            public static final int fromResultCard = 5;
            public static final int fromResultCommonCard = 6;
            public static final int fromResultRescan = 7;
            public static final int fromHomeTipDilog = 8;
        }

        public static class Booster {
            /**
             * Extra keys grouped by feature. Each group's texts carry their own prefix, so keys
             * from different features cannot clash.
             */
            public static final String CleanSpace = "booster_clean_space";
        }

        public static class PhoneBoost {
            public static final String CleanSpace = "phone_boost_clean_space";
            public static final String UseMemory = "phone_boost_use_memory";
        }

        public static class CpuClean {
            public static final String CPUTempRature = "cpu_temperature";
            public static final String CPUDropedTempRature = "cpu_dropped_temperature";
        }

        public static class Battery {
            /**
             * The hour and minute of the saved time travel as two separate extras.
             */
            public static final String BatteryScanType = "battery_scan_type";
            public static final String SaveTimeHour = "battery_save_time_hour";
            public static final String SaveTimeMinute = "battery_save_time_minute";
            public static final String PhoneTimeOn = "battery_phone_time_on";
            public static final String WifiTimeOn = "battery_wifi_time_on";
            public static final String VidioTimeOn = "battery_video_time_on";
        }

        public static class PrivacyClean {
            public static final String CleanCount = "privacy_clean_count";
        }
    }

    /**
     * The three phases of the security scan.
     */
    public enum ScanType {
        /**
         * values() returns the constants in declaration order: VIRUS, PRIVATE, GARBAGE.
         */
        VIRUS, PRIVATE, GARBAGE
    }

    /**
     * Kinds of security scan results, by path type.
     */
    public static class ResultType {
        /**
         * Result kind strings. The text of USEAGE is useage, so lookups must use the same
         * spelling.
         */
        public static final String VIRUS = "virus";
        public static final String TROJAN = "trojan";
        public static final String TROJAN_FILE = "trojan_file";
        public static final String PROTECTION = "protection";
        public static final String USEAGE = "useage";
        public static final String APPLOCK_ONE = "applock_one";
        public static final String APPLOCK_TWO = "applock_two";
        public static final String VULNERABILITY = "vulnerability";
        public static final String PRIVACY = "privacy";
        public static final String PERMISSION = "permission";
        public static final String BROWSING = "browsing";
        public static final String CLIPBOARD = "clipboard";
        public static final String SEARCH = "search";
        public static final String GARBAGE = "garbage";
    }
}
