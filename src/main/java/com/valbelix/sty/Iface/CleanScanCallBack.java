/*
 * Callbacks for a junk scan. Implementations must not touch views in onScanFileChange, since it
 * runs on the scanning thread.
 */
package com.valbelix.sty.Iface;

/**
 * Progress of a junk scan. onScanStart comes on the caller's thread when the scan starts;
 * onRefresh and onAllFinish come on the main thread; onScanFileChange comes on the scanning thread.
 */
public interface CleanScanCallBack {
    void onScanStart();

    /** The path being scanned now. */
    void onScanFileChange(String path);

    /** New junk was added to the groups. */
    void onRefresh();

    /** Every group is scanned. */
    void onAllFinish();
}
