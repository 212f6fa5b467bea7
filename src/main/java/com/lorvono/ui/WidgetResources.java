package com.lorvono.ui;

/**
 * Names the widgets use for their styleable attributes, mapped onto the generated R.
 */
public final class WidgetResources {
    private WidgetResources() {
    }

    public static final class styleable {
        /** Indices: 0 fill colour, 1 progress colour, 2 normal colour, 3 pressed colour, 4 corner radius, 5 animate. */
        public static final int[] ProgressButton = R.styleable.ProgressButton;
    }
}
