package com.lorvono.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valbelix.sty.R;

/**
 * Asked when the user leaves the message locker before it can work: turn on notification access
 * (confirm) or leave (cancel).
 */
public class ConfirmDialog3 extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final ConfirmDialogListener listener;

    public ConfirmDialog3(Context context, ConfirmDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msglocker_dialog);
        ((TextView) findViewById(R.id.msglocker_dialog_title)).setText(R.string.msg_locker_exit_title);
        ((TextView) findViewById(R.id.msglocker_dialog_message)).setText(R.string.msg_locker_exit_message);
        TextView ok = (TextView) findViewById(R.id.msglocker_dialog_ok);
        ok.setText(R.string.msg_locker_exit_confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
        TextView cancel = (TextView) findViewById(R.id.msglocker_dialog_cancel);
        cancel.setText(R.string.msg_locker_exit_leave);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }
}
