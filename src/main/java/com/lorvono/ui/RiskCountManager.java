/*
 * Keeps an app-wide singleton over one private preferences file. getRiskCount reads the stored
 * count, or 0 when none has been stored, and setRiskCount writes it. Every write posts an event on
 * the app's event bus.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbelix.sty.event.ScreenStatusBean;

/**
 * The number of risks (virus and risky apps) the last security scan found and the user has not
 * removed yet. Kept in SharedPreferences, so the protection screen shows it after a restart; each
 * change is posted as ScreenStatusBean.RiskCountBean.
 */
public class RiskCountManager {
    private static final String PREFS = "risk_count";
    private static final String KEY = "count";
    private static RiskCountManager instance;

    private final SharedPreferences prefs;

    private RiskCountManager(Context context) {
        // Keeps the application context, so the long-lived singleton never holds a reference to an
        // Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The context matters only on
     * that first call.
     */
    public static synchronized RiskCountManager getInstance(Context context) {
        if (instance == null) {
            instance = new RiskCountManager(context);
        }
        return instance;
    }

    public int getRiskCount() {
        return prefs.getInt(KEY, 0);
    }

    public void setRiskCount(int count) {
        // Negative counts are stored as 0.
        int value = Math.max(0, count);
        // apply writes to disk in the background, but later reads through prefs already see the
        // new value.
        prefs.edit().putInt(KEY, value).apply();
        // Posted on every call, even when the value has not changed. The event carries no count,
        // so a receiver has to read it through getRiskCount.
        EventBusManager.getInstance().post(new ScreenStatusBean.RiskCountBean());
    }
}
