package com.lorvono.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valbelix.sty.R;

/**
 * Explains why the message locker needs notification access; Allow and Not now go to the
 * listener.
 */
public class PermissionDialog extends Dialog {

    public interface PermissionDialogListener {
        /** The user chose to grant the access. */
        void onConfirm();

        void onCancel();
    }

    private final PermissionDialogListener listener;

    public PermissionDialog(Activity activity, PermissionDialogListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msglocker_dialog);
        ((TextView) findViewById(R.id.msglocker_dialog_title)).setText(R.string.msg_locker_permission_title);
        ((TextView) findViewById(R.id.msglocker_dialog_message)).setText(R.string.msg_locker_permission_message);
        TextView ok = (TextView) findViewById(R.id.msglocker_dialog_ok);
        ok.setText(R.string.msg_locker_permission_allow);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        TextView cancel = (TextView) findViewById(R.id.msglocker_dialog_cancel);
        cancel.setText(R.string.msg_locker_not_now);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
