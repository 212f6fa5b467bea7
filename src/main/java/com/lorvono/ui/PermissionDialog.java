/*
 * A ConfirmDialog3 filled with the message locker's permission strings: title, message, Allow and
 * Not now.
 */
package com.lorvono.ui;

import android.app.Activity;

import com.valbelix.sty.R;

/**
 * Explains why the message locker needs notification access; Allow and Not now go to the
 * listener.
 */
public class PermissionDialog extends ConfirmDialog3 {

    /**
     * Adds nothing to ConfirmDialogListener; it only ties this dialog to its own listener type.
     */
    public interface PermissionDialogListener extends ConfirmDialogListener {
    }

    public PermissionDialog(Activity activity, PermissionDialogListener listener) {
        super(activity, listener, R.string.msg_locker_permission_title, R.string.msg_locker_permission_message,
                R.string.msg_locker_permission_allow, R.string.msg_locker_not_now);
    }
}
