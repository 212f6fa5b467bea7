/*
 * Two phases, listed in the order the security scan's start passes through them.
 */
package com.lorvono.ui;

/**
 * Phases of the security scan's start. COLLECTING: the installed apps to check are being listed;
 * FINISHED: the list is ready and the checks (virus, privacy, junk) begin.
 */
public enum ScanPhase {
    COLLECTING, FINISHED
}
