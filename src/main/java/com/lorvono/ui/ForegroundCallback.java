package com.lorvono.ui;

/**
 * Told by ForegroundChecker about the notification cleaner; the app needs no calls yet.
 */
public interface ForegroundCallback {
}
