/*
 * Stand-in for the ad network service: a loaded native ad. It only ever renders as a plain
 * placeholder view with the text "Ad".
 */
package com.lorvono.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdObject extends AdResult {
    public static final String PLACEHOLDER_TEXT = "Ad";

    public AdObject(String slot) {
        super(slot);
    }

    /** The placeholder shown where the ad would be. */
    public TextView createView(Context context) {
        TextView view = new TextView(context);
        view.setText(PLACEHOLDER_TEXT);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        return view;
    }
}
