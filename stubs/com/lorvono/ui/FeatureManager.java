/*
 * Stand-in for the lock-screen / charging-screen and out-of-app pop-up SDK: it records whether it
 * is enabled, its setup, and which features were registered. It shows nothing.
 */
package com.lorvono.ui;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FeatureManager {
    private static boolean enabled;
    private static Config config;
    private static final Set<String> registered = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void setEnabled(Context context, boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static Config setup(Context context, Builder builder) {
        config = new Config(builder.launchActivity, builder.debug);
        return config;
    }

    public static Config setup(Context context, Config cfg) {
        config = cfg;
        return cfg;
    }

    /** Names of the registered features, in order. */
    public static Set<String> getRegistered() {
        return registered;
    }

    public static void registerLockScreen(Context context, Config cfg) {
        registered.add("lock_screen");
    }

    public static void registerChargeScreen(Context context, Config cfg) {
        registered.add("charge_screen");
    }

    public static void registerBoostPopup(Context context, Config cfg) {
        registered.add("boost_popup");
    }

    public static void registerCleanPopup(Context context, Config cfg) {
        registered.add("clean_popup");
    }

    public static void registerBatteryPopup(Context context, Config cfg) {
        registered.add("battery_popup");
    }

    public static void registerWifiPopup(Context context, Config cfg) {
        registered.add("wifi_popup");
    }

    public static void registerInstallPopup(Context context, Config cfg) {
        registered.add("install_popup");
    }

    public static void registerUninstallPopup(Context context, Config cfg) {
        registered.add("uninstall_popup");
    }

    public static void registerHomePopup(Context context, Config cfg) {
        registered.add("home_popup");
    }

    public static void registerUnlockPopup(Context context, Config cfg) {
        registered.add("unlock_popup");
    }

    public static void registerNotificationBar(Context context, Config cfg) {
        registered.add("notification_bar");
    }

    public static class Builder {
        Class<?> launchActivity;
        boolean debug;

        public Builder setLaunchActivity(Class<?> launchActivity) {
            this.launchActivity = launchActivity;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }

    public static class Config {
        public final Class<?> launchActivity;
        public final boolean debug;

        Config(Class<?> launchActivity, boolean debug) {
            this.launchActivity = launchActivity;
            this.debug = debug;
        }
    }
}
