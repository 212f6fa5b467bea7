/*
 * Holds the shared action and extra names, so the screen that puts a value and the screen that
 * reads it agree on the key; the strings matter only in that both sides use them.
 */
package com.lorvono.ui;

/**
 * Intent actions and extra names of the app lock and message locker screens.
 */
public class Constants {
    /** The action AppListActivity registers its package receiver for (an app-local name). */
    public static final String ACTION_PACKAGE_CHANGED = "com.example.super.cleaner.action.MSG_LOCKER_PACKAGE_CHANGED";

    /**
     * Sender and reader must both use these constants; a key that does not match simply reads as
     * absent.
     */
    public static final String EXTRA_FROM_APP_LIST = "from_app_list";
    public static final String EXTRA_REQUEST_PERMISSION = "request_permission";
    /** Where the main screen was opened from (113: the message locker's Clean). */
    public static final String EXTRA_SOURCE_TYPE = "source_type";
    /** How long, in ms, the opened screen waits before it starts its work. */
    public static final String EXTRA_DELAY = "delay";

    /** EnumType.SET_PWD_FROM ordinal: where a password (re)set started. */
    public static final String EXTRA_SET_PWD_FROM = "set_pwd_from";
    public static final String EXTRA_RESET_ACTION = "reset_action";
    /** Unlock screen mode: 1 hands result 9100 back on a correct pattern. */
    public static final String EXTRA_MODE = "lock_mode";
    /** PasswordQuestionActivity.QUESTION_TYPE ordinal. */
    public static final String EXTRA_QUESTION_TYPE = "question_type";

    /** App lock screen mode (a short): 1 locks the photo album apps. */
    public static final String modeKey = "mode";
}
