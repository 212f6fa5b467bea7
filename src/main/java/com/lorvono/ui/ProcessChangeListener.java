/*
 * A one-method callback that an animated progress view calls with the percent it now shows.
 */
package com.lorvono.ui;

/**
 * Told each time an animated progress view moves, with the percent (0 to 100) it now shows.
 */
public interface ProcessChangeListener {
    void onProcessChange(float percent);
}
