/*
 * A scan's lifecycle, from not run through running to its outcome.
 */
package com.lorvono.ui;

/**
 * State of a scan: not run (IDLE), running, or how its last run ended. SAFE: nothing found;
 * WARNING: risky apps or junk found; DANGER: a virus found.
 */
public enum ScanState {
    IDLE, SCANNING, SAFE, WARNING, DANGER
}
