/*
 * Adds the notification access flow to BaseActivity. The dialog's confirm sets awaitingPermission
 * and opens the settings page. On the return, onResume acts only if that flag is set and access is
 * now granted: it clears the flag, asks for a rebind and reruns handleIntent. afterCreate makes
 * the same rebind request when the screen opens.
 */
package com.lorvono.ui;

import android.content.ComponentName;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import com.lorvono.ui.MessageLockerService.PermissionUtils;

/**
 * Base of the message locker screens. The permission dialog's Allow opens the notification access
 * page; back on the screen with the access granted, the screen is refreshed (handleIntent) and
 * the notification listener is asked to connect.
 */
public class BaseActivity2 extends BaseActivity {

    protected PermissionDialog permissionDialog;
    /**
     * Set only by the dialog's confirm, so ordinary resumes neither rebind nor reload.
     */
    private boolean awaitingPermission;

    protected PermissionDialog.PermissionDialogListener permissionDialogListener = new PermissionDialog.PermissionDialogListener() {
        @Override
        public void onConfirm() {
            awaitingPermission = true;
            PermissionUtils.requestPermission(BaseActivity2.this);
        }

        @Override
        public void onCancel() {
        }
    };

    /** Called by the screen at the end of onCreate. */
    protected void afterCreate() {
        registerScanner();
    }

    /**
     * Makes sure the notification listener that fills the list is connected (from Android 7 it
     * can be asked to rebind; before, the system binds it when the access is granted).
     */
    protected void registerScanner() {
        // requestRebind exists only from Android 7 (N), and it is only asked for once access is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && PermissionUtils.hasPermission(this)) {
            try {
                NotificationListenerService.requestRebind(new ComponentName(this, MessageLockerService.class));
            } catch (RuntimeException e) {
                // the system refused; it binds the listener itself on its next start
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingPermission && PermissionUtils.hasPermission(this)) {
            // Cleared first so that a later resume, after the grant, does not reload again.
            awaitingPermission = false;
            registerScanner();
            handleIntent(getIntent());
        }
    }
}
