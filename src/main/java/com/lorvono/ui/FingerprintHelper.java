/*
 * Wraps one fingerprint session. authenticate fetches the platform FingerprintManager, reports
 * onStart, and then forwards each platform callback to an AuthCallback whose steps do nothing by
 * default. A recognised finger also records an unlock through PreferenceSettingUtils. The helper
 * keeps only the context it was made with, so from can be called for each session.
 */
package com.lorvono.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;

import com.msg.lck.utils.PreferenceSettingUtils;

/**
 * Fingerprint authentication over the platform's FingerprintManager (Android 6 and later). The
 * error and help codes are the platform's (7: too many tries, locked out for a while; 5: the
 * authentication was cancelled). A recognised finger counts as an unlock of the app lock.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {
    private final Context context;

    private FingerprintHelper(Context context) {
        this.context = context;
    }

    public static FingerprintHelper from(Context context) {
        return new FingerprintHelper(context);
    }

    /**
     * Calls callback.onStart, then listens for a finger until it is recognised, an error ends
     * the session or the signal is cancelled. The callbacks run on the handler's thread (the
     * main thread when handler is null).
     */
    public void authenticate(FingerprintManager.CryptoObject crypto, int flags, CancelSignalHolder cancel,
                             final AuthCallback callback, Handler handler) {
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // Without the service the callback gets a hardware-unavailable error with an empty
        // message, and onStart is never called.
        if (manager == null) {
            callback.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "");
            return;
        }
        // onStart runs before listening begins, so it always comes before any platform callback.
        callback.onStart();
        manager.authenticate(crypto, cancel.getSignal(), flags, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // The unlock is recorded before onSucceeded runs, so it is kept even if the
                // callback throws.
                PreferenceSettingUtils.getInstance().recordUnlock();
                callback.onSucceeded(new AuthResult());
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }
        }, handler);
    }

    /**
     * Carries nothing; it only marks a success for onSucceeded.
     */
    public static class AuthResult {
    }

    /** What happens during one authentication; override the steps you need. */
    public static abstract class AuthCallback {
        /** Listening for a finger has started. */
        public void onStart() {
        }

        /** The session ended with an error. */
        public void onError(int errCode, CharSequence errString) {
        }

        /** A finger was recognised. */
        public void onSucceeded(AuthResult result) {
        }

        /** A finger was read but not recognised; the session goes on. */
        public void onFailed() {
        }

        /** A hint for the user, such as "move your finger a little". */
        public void onHelp(int helpCode, CharSequence helpString) {
        }
    }
}
