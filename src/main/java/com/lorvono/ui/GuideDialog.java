/*
 * A one-button dialog built in onCreate from the message locker's shared dialog layout. It sets
 * the guide title and message, hides the cancel view, and makes the OK view dismiss the dialog.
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
 * Shown once notification access is granted: what the message locker now does.
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requested afterwards, the call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msglocker_dialog);
        ((TextView) findViewById(R.id.msglocker_dialog_title)).setText(R.string.msg_locker_guide_title);
        ((TextView) findViewById(R.id.msglocker_dialog_message)).setText(R.string.msg_locker_guide_message);
        // The shared layout has two buttons; hiding cancel leaves OK and the back key as the ways
        // to close the dialog.
        findViewById(R.id.msglocker_dialog_cancel).setVisibility(View.GONE);
        TextView ok = (TextView) findViewById(R.id.msglocker_dialog_ok);
        ok.setText(R.string.msg_locker_got_it);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
