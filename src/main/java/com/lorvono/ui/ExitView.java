/*
 * Lets ProcessFinisher reach the Activity to close through getOwnContext.
 */
package com.lorvono.ui;

import android.app.Activity;

/**
 * A screen that ProcessFinisher closes.
 */
public interface ExitView {
    Activity getOwnContext();
}
