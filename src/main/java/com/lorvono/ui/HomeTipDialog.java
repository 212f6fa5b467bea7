/*
 * Builds a two-button alert once, in the constructor, and reports which button the user chose
 * through the caller's Callback. show displays that same dialog.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valbelix.sty.R;

/**
 * The home screen's suggestion to try app lock.
 */
public class HomeTipDialog {

    public interface Callback {
        void onAccept();

        void onReject();
    }

    private final AlertDialog dialog;

    /**
     * Leaving the dialog by back or a touch outside calls neither onAccept nor onReject, since no
     * cancel listener is set.
     */
    public HomeTipDialog(Activity activity, final Callback callback) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.nav_app_lock)
                .setMessage(R.string.home_tip_app_lock)
                .setPositiveButton(R.string.home_tip_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Either button also closes the dialog, so the callback never needs to
                        // dismiss it.
                        callback.onAccept();
                    }
                })
                .setNegativeButton(R.string.home_tip_reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onReject();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
