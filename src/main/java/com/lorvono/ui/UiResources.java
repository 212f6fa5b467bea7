package com.lorvono.ui;

/**
 * Names the battery view uses for its colours, mapped onto the generated R.
 */
public final class UiResources {
    private UiResources() {
    }

    public static final class color {
        public static final int batteryBody = R.color.battery_body;
        public static final int batteryCharge = R.color.battery_charge;
        public static final int batteryLabel = R.color.battery_label;
    }
}
