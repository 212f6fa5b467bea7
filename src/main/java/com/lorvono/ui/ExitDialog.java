/*
 * Hands ConfirmDialog the exit layout and the ids of its confirm and cancel views.
 */
package com.lorvono.ui;

import android.content.Context;

import com.valbelix.sty.R;

/**
 * Asks whether to stop the scan that is running and leave: a ConfirmDialog whose confirm is
 * "Stop" and cancel "Continue".
 */
public class ExitDialog extends ConfirmDialog {

    public interface ExitDialogListener extends Callback {
    }

    public ExitDialog(Context context) {
        super(context, R.layout.d_dialog_exit_scan, R.id.d_exit_confirm, R.id.d_exit_cancel);
    }

    public ExitDialog setListener(ExitDialogListener listener) {
        // Returns this so that creating the dialog and setting its listener can be chained.
        setCallback(listener);
        return this;
    }
}
