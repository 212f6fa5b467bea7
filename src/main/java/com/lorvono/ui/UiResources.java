package com.lorvono.ui;

import com.valbelix.sty.R;

/**
 * Colours of the battery drawing, from the app's resources.
 */
public class UiResources {
    public static class color {
        public static final int batteryCharge = R.color.battery_charge;
        public static final int batteryBody = R.color.battery_body;
        public static final int batteryLabel = R.color.battery_label;
    }
}
