/*
 * Fills a fixed layout in onCreate with four string resources given at construction, in the order
 * title, message, confirm and cancel. It wires the two buttons to dismiss the dialog and then tell
 * the listener. The one-argument constructor supplies the message locker's exit texts; subclasses
 * pass their own through the varargs constructor.
 */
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
 * (confirm) or leave (cancel). Subclasses ask other questions in the same dialog.
 */
public class ConfirmDialog3 extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final ConfirmDialogListener listener;
    /**
     * Must hold at least four resource ids: onCreate reads indexes 0 to 3, so a shorter array
     * throws there.
     */
    private final int[] texts;

    public ConfirmDialog3(Context context, ConfirmDialogListener listener) {
        this(context, listener, R.string.msg_locker_exit_title, R.string.msg_locker_exit_message,
                R.string.msg_locker_exit_confirm, R.string.msg_locker_exit_leave);
    }

    /** texts: title, message, confirm and cancel. */
    protected ConfirmDialog3(Context context, ConfirmDialogListener listener, int... texts) {
        super(context);
        this.listener = listener;
        this.texts = texts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msglocker_dialog);
        ((TextView) findViewById(R.id.msglocker_dialog_title)).setText(texts[0]);
        ((TextView) findViewById(R.id.msglocker_dialog_message)).setText(texts[1]);
        TextView ok = (TextView) findViewById(R.id.msglocker_dialog_ok);
        ok.setText(texts[2]);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons dismiss rather than cancel. No cancel listener is set here, so back
                // closes the dialog without telling the listener.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        TextView cancel = (TextView) findViewById(R.id.msglocker_dialog_cancel);
        cancel.setText(texts[3]);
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
