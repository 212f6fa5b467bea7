package com.lorvono.ui;

import com.valbelix.sty.R;

/**
 * The styleables of the app's custom widgets, from the app's resources.
 */
public class WidgetResources {
    public static class styleable {
        /**
         * ProgressButton's attributes by index: 0 fill colour, 1 progress colour, 2 normal colour,
         * 3 pressed colour, 4 corner radius, 5 animate.
         */
        public static final int[] ProgressButton = R.styleable.CleanProgressButton;
    }
}
