/*
 * Builds a two-button alert that cannot be cancelled, once, in the constructor, and routes each
 * button to one method of the caller's IDialogCallBack. show only displays that prebuilt dialog,
 * so showing it again keeps the same wiring.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valbelix.sty.Iface.IDialogCallBack;

/**
 * A question with a negative and a positive choice, in the order of a dialog's buttons: the
 * negative choice reports onNegePostive and the positive one onPostive; either closes the dialog.
 * It cannot be cancelled, so a choice is always reported and the caller's switch never stays out
 * of step with its setting.
 */
public class ChoiceDialog {
    private final AlertDialog dialog;

    public ChoiceDialog(Context context, String title, String negativeChoice, String positiveChoice,
                        final IDialogCallBack callback) {
        // The title string is set as the message, so it appears as body text and the dialog has no
        // separate title.
        dialog = new AlertDialog.Builder(context)
                .setMessage(title)
                .setNegativeButton(negativeChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A null callback is allowed; the button then only closes the dialog,
                        // which the alert does by itself after a button click.
                        if (callback != null) {
                            callback.onNegePostive();
                        }
                    }
                })
                .setPositiveButton(positiveChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onPostive();
                        }
                    }
                })
                .setCancelable(false)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
