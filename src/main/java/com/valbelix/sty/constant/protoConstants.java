/*
 * Collects fixed string values in one class so every user of a value refers to the same literal;
 * the class has no state or behaviour, and changing a value changes it for every place that reads
 * it.
 */
package com.valbelix.sty.constant;

/**
 * Keys shared by the scan result, pop and home-key handling.
 */
public class protoConstants {
    /** Extra of ACTION_CLOSE_SYSTEM_DIALOGS naming why the dialogs close, and its home-key value. */
    public static final String REASON = "reason";
    public static final String HOME_KEY = "homekey";

    public static final String MAIN = "main";
    public static final String SAFE = "safe";
    public static final String SCAN_STATE = "scan_state";
    public static final String ENTER_RESULT_COUNT = "enter_result_count";
    /**
     * Unlike its neighbours, this value is a whole English sentence rather than a short lower-case
     * identifier.
     */
    public static final String BATTERY_SAVE_TIPS = "Tick at least one app to stop";
    public static final String OPERATE = "operate";

    public static final String CHECK_POP = "check_pop";
    public static final String CHECK_SPECIAL_POP = "check_special_pop";
    public static final String ALL_POP_V_NUM = "all_pop_v_num";
    public static final String ALL_POP_V_TIME = "all_pop_v_time";
    public static final String POP_CHECK_V_TIME = "pop_check_v_time";
    public static final String V_LAST_POP_V_TIME = "v_last_pop_v_time";
}
