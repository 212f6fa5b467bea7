/*
 * Replacement of the outside app-lock library com.msg.lck: its settings, kept in SharedPreferences
 * (lock type and password, security question and answer, and the message locker's switches).
 * The password is stored only as a SHA-256 hash, and the time of the last unlock is kept. getInstance() uses the context given to init(),
 * or else the running Application.
 */
package com.msg.lck.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PreferenceSettingUtils {
    private static final String FILE = "msg_lck_settings";
    private static final String LOCK_TYPE = "lock_type";
    private static final String PASSWORD = "password_hash";
    private static final String QUESTION = "security_question";
    private static final String ANSWER = "security_answer";
    private static final String PRIVACY_ACCEPTED = "privacy_accepted";
    private static final String SELF_REMINDER_REMOVED = "self_reminder_removed";
    private static final String HEADER_SWITCH = "header_switch_on";
    private static final String EXIT_DIALOG_SHOWN = "exit_dialog_shown";
    private static final String APP_LIST_OPENED = "app_list_opened";
    private static final String LAST_UNLOCK = "last_unlock_time";

    private static Context appContext;
    private static PreferenceSettingUtils instance;
    private final SharedPreferences prefs;
    private final Context context;

    private PreferenceSettingUtils(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        Context c = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != c) {
            appContext = c;
            instance = null;
        }
    }

    public static synchronized PreferenceSettingUtils getInstance() {
        if (instance == null) {
            if (appContext == null) {
                try {
                    appContext = (Context) Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null);
                } catch (Exception e) {
                    throw new IllegalStateException("PreferenceSettingUtils.init(Context) was not called", e);
                }
            }
            instance = new PreferenceSettingUtils(appContext);
        }
        return instance;
    }

    /** Ordinal of Constant.LOCK_TYPE, or -1 when no lock has been set up. */
    public int getLockType() {
        return prefs.getInt(LOCK_TYPE, -1);
    }

    public void setLockType(int lockType) {
        prefs.edit().putInt(LOCK_TYPE, lockType).apply();
    }

    /** Stores the pattern (dot indices, e.g. "0125") or PIN. */
    public void setPassword(String password) {
        prefs.edit().putString(PASSWORD, hash(password)).apply();
    }

    public boolean hasPassword() {
        return prefs.getString(PASSWORD, null) != null;
    }

    public boolean checkPassword(String input) {
        String stored = prefs.getString(PASSWORD, null);
        return stored != null && input != null && stored.equals(hash(input));
    }

    /** Records that the owner just unlocked (right password or fingerprint) or set a password. */
    public void recordUnlock() {
        prefs.edit().putLong(LAST_UNLOCK, System.currentTimeMillis()).apply();
    }

    /** When the last unlock was recorded, in ms since the epoch; 0 when never. */
    public long getLastUnlockTime() {
        return prefs.getLong(LAST_UNLOCK, 0L);
    }

    /** The app lock is on once a lock type and a password are set. */
    public boolean isAppLockEnabled() {
        return getLockType() >= 0 && hasPassword();
    }

    public String getSecurityQuestion() {
        return prefs.getString(QUESTION, "");
    }

    public void setSecurityQuestion(String question) {
        prefs.edit().putString(QUESTION, question).apply();
    }

    public String getSecurityAnswer() {
        return prefs.getString(ANSWER, "");
    }

    public void setSecurityAnswer(String answer) {
        prefs.edit().putString(ANSWER, answer).apply();
    }

    public boolean isPrivacyAccepted() {
        return prefs.getBoolean(PRIVACY_ACCEPTED, false);
    }

    public void setPrivacyAccepted(boolean accepted) {
        prefs.edit().putBoolean(PRIVACY_ACCEPTED, accepted).apply();
    }

    public boolean isSelfReminderRemoved() {
        return prefs.getBoolean(SELF_REMINDER_REMOVED, false);
    }

    public void removeSelfReminder() {
        prefs.edit().putBoolean(SELF_REMINDER_REMOVED, true).apply();
    }

    /** The message locker's header switch; on until the user turns it off. */
    public boolean isHeaderSwitchOn() {
        return prefs.getBoolean(HEADER_SWITCH, true);
    }

    public void setHeaderSwitchOn(boolean on) {
        prefs.edit().putBoolean(HEADER_SWITCH, on).apply();
    }

    /** The permission explanation is needed while notification access is not granted. */
    public boolean shouldShowPermissionDialog() {
        return !hasNotificationAccess();
    }

    /** With notification access granted there is nothing left to ask, so Back just leaves. */
    public boolean shouldFinishOnBack() {
        return hasNotificationAccess();
    }

    /** After the exit dialog has been offered once, Back leaves without it. */
    public boolean isBackExitEnabled() {
        return prefs.getBoolean(EXIT_DIALOG_SHOWN, false);
    }

    public void setExitDialogShown(boolean shown) {
        prefs.edit().putBoolean(EXIT_DIALOG_SHOWN, shown).apply();
    }

    public void setAppListOpened(boolean opened) {
        prefs.edit().putBoolean(APP_LIST_OPENED, opened).apply();
    }

    private boolean hasNotificationAccess() {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && (":" + listeners).contains(":" + context.getPackageName() + "/");
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("msg.lck:" + s).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
