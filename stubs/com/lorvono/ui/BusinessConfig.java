/*
 * Stand-in for the monetisation (business) service: records whether it is switched on; it has no
 * business id without a server (0).
 */
package com.lorvono.ui;

import android.content.Context;

public class BusinessConfig {
    private static BusinessConfig instance;
    private boolean enabled;

    public static int getBizId(Context context) {
        return 0;
    }

    public static synchronized BusinessConfig getInstance(Context context) {
        if (instance == null) {
            instance = new BusinessConfig();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
