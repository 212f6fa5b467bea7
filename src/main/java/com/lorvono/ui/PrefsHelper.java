/*
 * Gives one shared object over the private "prefs_helper" file, rebuilt whenever ContextHolder
 * returns a different context. The nested classes only hold key names and codes. The object's
 * typed getters and setters read and write those keys and other fixed ones, and each write has its
 * own apply. Reminders are the exception: setEnabled writes nothing to this file and passes the
 * switch to MessageDispatcher.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's main preferences: feature run times, first-run flags, guide and tip state, update
 * and settings switches.
 */
public class PrefsHelper {
    /**
     * The cached helper is replaced, not kept, when the context changes. getInstance is
     * synchronized, so two threads cannot build two helpers at once.
     */
    private static PrefsHelper instance;
    private final Context context;
    private final SharedPreferences prefs;

    public static class Keys {
        public static final String FIRST_SCAN = "first_scan";
        public static final String LAST_CLEAN_TIME = "last_clean_time";
        public static final String APP_LOCK_ENTERED = "app_lock_entered";
        public static final String HOME_TIP_TIME = "home_tip_time";
    }

    public static class PrefKey {
        public static final String LAST_SCAN_TIME = "last_scan_time";
        /**
         * This is the same string as CoolerPref.lastTimeKey, so both names read and write one
         * value.
         */
        public static final String cpuCoolTime = CoolerPref.lastTimeKey;
    }

    public static class BoostPref {
        public static final String lastTimeKey = "boost_last_time";
    }

    public static class BatteryPref {
        public static final String lastTimeKey = "battery_last_time";
    }

    public static class CoolerPref {
        public static final String lastTimeKey = "cooler_last_time";
    }

    /** Where the guide card goes on the result page. */
    public static class CardPosition {
        public static final int TOP = 0;
        public static final int BOTTOM = 1;
    }

    /** Features whose use is recorded when their result page shows. */
    public static class Feature {
        public static final String CLEAN = "feature_clean";
        public static final String PHONE_BOOST = "feature_phone_boost";
        public static final String CPU_COOLER = "feature_cpu_cooler";
        public static final String BATTERY = "feature_battery";
        public static final String DEEP_SCAN = "feature_deep_scan";
        public static final String SECURITY_SCAN = "feature_security_scan";
    }

    private PrefsHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("prefs_helper", Context.MODE_PRIVATE);
    }

    /** The helper of the running application (a new one when the application is new). */
    public static synchronized PrefsHelper getInstance() {
        // The contexts are compared by reference: any other context object, even of the same app,
        // makes a new helper, and that helper reads the same file.
        if (instance == null || instance.context != ContextHolder.get()) {
            instance = new PrefsHelper(ContextHolder.get());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Only another name for putLong.
     */
    public void setLong(String key, long value) {
        putLong(key, value);
    }

    /** Reads a value of the default's type. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T def) {
        // getAll gives every stored entry, and the value is returned only if its class is exactly
        // the default's. So a stored Integer 5 read with a default of 5L returns the default, and
        // a null default always returns null.
        Object value = prefs.getAll().get(key);
        return value != null && def != null && value.getClass() == def.getClass() ? (T) value : def;
    }

    public void setAppEntered(boolean entered) {
        putBoolean("app_entered", entered);
    }

    public void setAppLockEntered(boolean entered) {
        putBoolean(Keys.APP_LOCK_ENTERED, entered);
    }

    public void setHomeTipTime(long time) {
        putLong(Keys.HOME_TIP_TIME, time);
    }

    /** The latest version code the user has been told of. */
    public void setLatestVersion(int versionCode) {
        // Stored as an int. getSavedVersionCode returns 0 when no version has been saved yet.
        prefs.edit().putInt("saved_version_code", versionCode).apply();
    }

    public int getSavedVersionCode() {
        return prefs.getInt("saved_version_code", 0);
    }

    public boolean isFirstScan() {
        // A missing key reads true, so a fresh install counts as a first scan until
        // setFirstScan(false) is saved.
        return getBoolean("is_first_scan", true);
    }

    public void setFirstScan(boolean first) {
        putBoolean("is_first_scan", first);
    }

    public void markFeatureUsed(String feature) {
        // The feature's constant is itself the key. It holds the time of the last use in
        // milliseconds, and each call overwrites it.
        putLong(feature, System.currentTimeMillis());
    }

    public void setGuideShown(boolean shown) {
        putBoolean("guide_shown", shown);
    }

    public void clearGuideCache() {
        // Removing the key, rather than writing 0, makes later reads return the caller's default.
        prefs.edit().remove("guide_state").apply();
    }

    public void saveGuideState() {
        putLong("guide_state", System.currentTimeMillis());
    }

    /** Whether the storage permission may still be asked for (the system would show its dialog). */
    public boolean canRequestPermission() {
        // Reads true until setShouldShowRationale(false) has been saved.
        return getBoolean("should_show_rationale", true);
    }

    public void setShouldShowRationale(boolean show) {
        putBoolean("should_show_rationale", show);
    }

    /** The day (yyyy-MM-dd) the interstitial show count belongs to. */
    public String getHlgShowDate() {
        // An empty result means no date has been saved. The count itself is kept under
        // "hlg_show_count", which this class only resets to 0.
        return prefs.getString("hlg_show_date", "");
    }

    public void setHlgShowDate(String date) {
        prefs.edit().putString("hlg_show_date", date).apply();
    }

    public void resetHlgShowCount() {
        prefs.edit().putInt("hlg_show_count", 0).apply();
    }

    /** Reminders on or off (the protection screen's menu): the settings' notification switch. */
    public void setEnabled(boolean enabled) {
        // Nothing is stored in this file. The switch is handed to MessageDispatcher with the
        // context this helper was built with.
        MessageDispatcher.setEnabled(context, enabled);
    }

    public boolean isAutoClearEnabled() {
        return getBoolean("auto_clear_enabled", false);
    }

    public void setAutoClearEnabled(boolean enabled) {
        putBoolean("auto_clear_enabled", enabled);
    }

    public void setAutoClearStartTime(long time) {
        putLong("auto_clear_start_time", time);
    }

    /** The chosen language's display name, or "AUTO" when the app follows the system. */
    public String getLanguage(Context context) {
        String language = prefs.getString("language", "");
        // A saved code such as "fr" becomes its display name in the device's default locale, for
        // example "French" on an English device. An empty code gives "AUTO".
        return language.isEmpty() ? "AUTO" : new Locale(language).getDisplayLanguage();
    }

    /** The chosen language's code, or "" when the app follows the system. */
    public String getLanguageCode() {
        return prefs.getString("language", "");
    }

    /** Saves the chosen language's code; "" makes the app follow the system. */
    public void setLanguage(String code) {
        prefs.edit().putString("language", code).apply();
    }

    public boolean isFirstOptionEnabled() {
        // All three option switches read true when never set, so every option is on by default.
        return getBoolean("option_first", true);
    }

    public void setFirstOptionEnabled(boolean enabled) {
        putBoolean("option_first", enabled);
    }

    public boolean isSecondOptionEnabled() {
        return getBoolean("option_second", true);
    }

    public void setSecondOptionEnabled(boolean enabled) {
        putBoolean("option_second", enabled);
    }

    public boolean isThirdOptionEnabled() {
        return getBoolean("option_third", true);
    }

    public void setThirdOptionEnabled(boolean enabled) {
        putBoolean("option_third", enabled);
    }
}
