package com.lorvono.ui;

/**
 * The app's own broadcast actions.
 */
public class Actions {
    /** Time to check for an update (UpdateHelper's alarm, received by UpdateCheckReceiver). */
    public static final String CHECK_UPDATE = "com.example.super.cleaner.action.CHECK_UPDATE";
    /** Time for the next push reminder (MessageDispatcher's alarm, received by ScreenReceiver). */
    public static final String PUSH_ALARM = "com.example.super.cleaner.action.PUSH_ALARM";
}
