/*
 * An immutable pair of stopped apps and battery level, turned into minutes on demand.
 */
package com.lorvono.ui;

/**
 * One battery save: how many apps were stopped at which battery level, and the time it gives back.
 */
public class BatteryConfig {
    /** Minutes one stopped background app gives back over a full charge. */
    static final int MINUTES_PER_APP = 12;

    private final int stoppedApps;
    private final int batteryLevel;

    public BatteryConfig(int stoppedApps, int batteryLevel) {
        this.stoppedApps = stoppedApps;
        this.batteryLevel = batteryLevel;
    }

    /** The minutes gained: the stopped apps' share of what is left of the charge. */
    public int getSavedMinutes() {
        // No stopped apps or no charge gives 0, and negative inputs land here too.
        if (stoppedApps <= 0 || batteryLevel <= 0) {
            return 0;
        }
        // The product is formed in int before the float division. For example, 3 apps at 50% gives
        // 3 * 12 * 50 = 1800, and 1800 / 100 = 18 minutes.
        return Math.round(stoppedApps * MINUTES_PER_APP * batteryLevel / 100f);
    }
}
