/*
 * A Button subclass with only the two attribute constructors, so it is made by layout inflation
 * rather than from a Context alone.
 */
package com.lorvono.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Base of the app's custom buttons: a plain Button.
 */
public class BaseButton extends Button {
    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
