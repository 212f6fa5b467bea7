/*
 * Wraps an AlertDialog whose outcomes go to two optional listeners. Each show call builds a new
 * dialog.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valbelix.sty.R;

/**
 * Tells why usage access is needed before the system page that grants it is opened. Allow
 * reports onConfirm; Cancel, back or a touch outside report onCancel.
 */
public class UsagePermissionDialog {

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Used as the dialog's context, so it must still be alive when show is called.
     */
    private final Activity activity;
    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;

    public UsagePermissionDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.g1_usage_dialog_title)
                .setMessage(R.string.g1_usage_dialog_message)
                .setPositiveButton(R.string.g1_usage_dialog_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Listeners are read when the button is pressed, so one set after show
                        // still receives the event. With no listener set, the tap only closes the
                        // dialog.
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing sends the Cancel button through the
                        // cancel listener below, so Cancel, back and outside taps share one path.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The Allow button dismisses without cancelling, so onCancel never follows
                        // onConfirm.
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .show();
    }
}
