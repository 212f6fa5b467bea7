package app.battery;

import battery.BatteryScanActivity;

/**
 * The battery saver as the side menu and the battery pop card open it: the battery scan screen.
 */
public class BatterySaverActivity extends BatteryScanActivity {
}
