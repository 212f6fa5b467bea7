/*
 * setLevel keeps nothing, so any level passed has no effect.
 */
package com.lorvono.ui;

/**
 * The app's log level. The app writes its log through android.util.Log, so nothing reads it.
 */
public class LogConfig {
    public static void setLevel(int newLevel) {
    }
}
