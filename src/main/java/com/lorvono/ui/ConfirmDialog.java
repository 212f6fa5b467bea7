/*
 * Sets up the window in the constructor (no title, transparent background, cancel routed to the
 * callback) and the content in onCreate, which inflates the layout and wires the ok and cancel ids
 * given to the constructor. Each outcome, a button or a cancel, ends in one callback method. The
 * callback is read at that moment, so setCallback may come after construction.
 */
package com.lorvono.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valbelix.sty.R;

/**
 * A plain yes/no question ("Are you sure?"). Either button closes the dialog and then tells the
 * callback, if one is set; back or a touch outside counts as cancel. Subclasses give their own
 * layout and button ids.
 */
public class ConfirmDialog extends Dialog {

    public interface Callback {
        void onCancel();

        void onConfirm();
    }

    private Callback callback;
    private final int layoutId;
    private final int okId;
    private final int cancelId;

    public ConfirmDialog(Context context) {
        this(context, R.layout.d_dialog_confirm, R.id.d_confirm_ok, R.id.d_confirm_cancel);
    }

    /**
     * Subclasses must pass a layout that holds views with okId and cancelId, since onCreate looks
     * both up and sets their click handlers.
     */
    protected ConfirmDialog(Context context, int layoutId, int okId, int cancelId) {
        super(context);
        this.layoutId = layoutId;
        this.okId = okId;
        this.cancelId = cancelId;
        // requestWindowFeature must come before any content is set, so it runs here, ahead of
        // onCreate's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout draws its own rounded card.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back and other cancels report onCancel here. The cancel button below dismisses rather
        // than cancels, so it calls onCancel itself and the event is not reported twice.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        findViewById(okId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so whatever the callback opens next
                // does not sit behind this one.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        findViewById(cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
}
