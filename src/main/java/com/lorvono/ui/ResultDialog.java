/*
 * Dialog that shows a given text in a layout without a title and closes when its OK button is
 * tapped.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valbelix.sty.R;

/**
 * The one-tap boost's result: the memory freed, with an OK button that closes it.
 */
public class ResultDialog extends Dialog {
    private final String text;

    public ResultDialog(Activity activity, String text) {
        super(activity);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView: Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_boost_result);
        ((TextView) findViewById(R.id.boost_result_size)).setText(text);
        findViewById(R.id.boost_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
