/*
 * A single-callback listener; the default dismiss only forwards, so implementers write onDismiss
 * alone.
 */
package com.lorvono.ui;

/**
 * Told when a helper's view goes away. dismiss() is the same notice under the name the
 * protection screen uses.
 */
public interface DismissListener {
    void onDismiss();

    default void dismiss() {
        onDismiss();
    }
}
