/*
 * Queries and callbacks of a side-menu host. The controller reads the host's activity, active
 * state and index, and reports delays, readiness and flag changes back to it.
 */
package com.lorvono.ui;

import android.app.Activity;

/**
 * The screen that hosts the side menu, as SidebarController drives it.
 */
public interface SidebarHost {
    Activity getActivity();

    boolean isHostActive();

    int getHostIndex();

    void onDelayElapsed(long delay);

    void onHostReady();

    void onFlagChanged(boolean flag);
}
