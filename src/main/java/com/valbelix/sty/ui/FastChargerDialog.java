/*
 * A dialog that shows the fast-charge tips without a title. Its close button dismisses the dialog
 * and then calls the OnCloseListener. The listener is read only at click time, so
 * setOnCloseListener may be called before or after show().
 */
package com.valbelix.sty.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valbelix.sty.R;

/**
 * The fast-charge tips, shown over the result page; Close dismisses it and tells the listener.
 */
public class FastChargerDialog extends Dialog {

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener onCloseListener;

    public FastChargerDialog(Activity activity) {
        super(activity);
        // A window feature must be requested before content is set, and content is set later in
        // onCreate, so the request is made here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_dialog_fast_charger);
        findViewById(R.id.b_fast_charger_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
    }
}
