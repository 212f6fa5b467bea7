/*
 * Replacement of the outside app-lock library com.msg.lck: the check shared by the pattern and PIN
 * views. In unlock mode it compares the input with the stored password and counts wrong tries
 * (MAX_ERRORS in a row pause input for LOCKOUT_MS; the count and the pause are shared by every
 * unlock view, so a reopened lock screen does not start afresh). In setting mode the first input
 * is kept and the second must repeat it; then it is stored as the new password with the view's
 * lock type.
 * A correct password, and a newly set one, is recorded as an unlock (PreferenceSettingUtils).
 */
package com.msg.lck.viewimp.view;

import android.os.SystemClock;

import com.msg.lck.utils.PreferenceSettingUtils;

class PasswordChecker {
    static final int MAX_ERRORS = 5;
    static final long LOCKOUT_MS = 30000L;

    enum Result {
        CORRECT, ERROR, TOO_MANY, CONFIRM_NEEDED
    }

    private final int lockType;
    private boolean settingMode;
    private String firstEntry;
    private static int errors;
    private static long lockedUntil;

    PasswordChecker(int lockType) {
        this.lockType = lockType;
    }

    void setSettingMode(boolean settingMode) {
        this.settingMode = settingMode;
        this.firstEntry = null;
    }

    /** Setting mode: the first entry was taken and the second must repeat it. */
    boolean isConfirming() {
        return settingMode && firstEntry != null;
    }

    boolean isLockedOut() {
        return !settingMode && SystemClock.elapsedRealtime() < lockedUntil;
    }

    Result submit(String input) {
        PreferenceSettingUtils settings = PreferenceSettingUtils.getInstance();
        if (settingMode) {
            if (firstEntry == null) {
                firstEntry = input;
                return Result.CONFIRM_NEEDED;
            }
            boolean same = firstEntry.equals(input);
            firstEntry = null;
            if (!same) {
                return Result.ERROR;
            }
            settings.setPassword(input);
            settings.setLockType(lockType);
            settings.recordUnlock();
            return Result.CORRECT;
        }
        if (settings.getLockType() == lockType && settings.checkPassword(input)) {
            errors = 0;
            lockedUntil = 0;
            settings.recordUnlock();
            return Result.CORRECT;
        }
        errors++;
        if (errors >= MAX_ERRORS) {
            errors = 0;
            lockedUntil = SystemClock.elapsedRealtime() + LOCKOUT_MS;
            return Result.TOO_MANY;
        }
        return Result.ERROR;
    }
}
