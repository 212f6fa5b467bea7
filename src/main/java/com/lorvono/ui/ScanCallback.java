/*
 * Callback contract for one security scan run. Each stage comes as its own call, so a screen can
 * update its progress, its per-category results and its overall state separately.
 */
package com.lorvono.ui;

import java.util.Map;

/**
 * Reports of the security scan (ScanManager.startScan), in this order: onScanStateChanged
 * (to SCANNING), onScanPhaseChanged (COLLECTING, then FINISHED), onProgress and onScanPath as the
 * apps are checked, onScanResults and onVirusScanDone, onPrivacyScanDone, onGarbageScanDone, and
 * onScanStateChanged to the final state. All calls come on the main thread.
 */
public interface ScanCallback {
    /**
     * Carries no data; the virus and risky-app maps arrive earlier, in onScanResults.
     */
    void onVirusScanDone();

    /** Percent of the whole scan, 0 to 100. */
    void onProgress(float progress);

    /** Number of privacy traces found (clipboard, browser and search records). */
    void onPrivacyScanDone(int count);

    /** Bytes of junk found. */
    void onGarbageScanDone(long size);

    /**
     * @param virus       virus apps by package name
     * @param suggest     risky apps (suggested for removal) by package name
     * @param garbageSize bytes of junk found so far
     */
    void onScanResults(Map<String, ScanResultItem> virus, Map<String, ScanResultItem> suggest, long garbageSize);

    /**
     * The path of the item being checked at that moment, reported while the apps are scanned.
     */
    void onScanPath(String path);

    /**
     * Passes both states, so a listener can react to one particular transition.
     */
    void onScanStateChanged(ScanState previousState, ScanState newState);

    void onScanPhaseChanged(ScanPhase newPhase);
}
