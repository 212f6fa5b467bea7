/*
 * Stand-in for the monetisation (business) service: it takes the switch and has no business id
 * without a server (0).
 */
package com.lorvono.ui;

import android.content.Context;

public class BusinessConfig {
    private static BusinessConfig instance;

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
    }
}
