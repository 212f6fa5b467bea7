/*
 * Stand-in for the lock-screen / charging-screen and out-of-app pop-up SDK: it takes its switch,
 * setup and feature registrations, and shows nothing.
 */
package com.lorvono.ui;

import android.content.Context;

public class FeatureManager {

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void setEnabled(Context context, boolean on) {
    }

    public static Config setup(Context context, Builder builder) {
        return new Config();
    }

    public static Config setup(Context context, Config cfg) {
        return cfg;
    }

    public static void registerLockScreen(Context context, Config cfg) {
    }

    public static void registerChargeScreen(Context context, Config cfg) {
    }

    public static void registerBoostPopup(Context context, Config cfg) {
    }

    public static void registerCleanPopup(Context context, Config cfg) {
    }

    public static void registerBatteryPopup(Context context, Config cfg) {
    }

    public static void registerWifiPopup(Context context, Config cfg) {
    }

    public static void registerInstallPopup(Context context, Config cfg) {
    }

    public static void registerUninstallPopup(Context context, Config cfg) {
    }

    public static void registerHomePopup(Context context, Config cfg) {
    }

    public static void registerUnlockPopup(Context context, Config cfg) {
    }

    public static void registerNotificationBar(Context context, Config cfg) {
    }

    public static class Builder {
        public Builder setLaunchActivity(Class<?> launchActivity) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }
    }

    public static class Config {
    }
}
