/*
 * Each holder owns one CancellationSignal for its lifetime. A canceled signal stays canceled, so a
 * new authentication needs a new holder.
 */
package com.lorvono.ui;

import android.os.CancellationSignal;

/**
 * Holds the signal that cancels one fingerprint authentication.
 */
public class CancelSignalHolder {
    private final CancellationSignal signal = new CancellationSignal();

    public CancellationSignal getSignal() {
        return signal;
    }

    /**
     * Checks the signal first, so any call after the first cancel does nothing.
     */
    public void cancel() {
        if (!signal.isCanceled()) {
            signal.cancel();
        }
    }
}
