package com.lorvono.ui;

import java.util.List;

/**
 * Reports of the deep (storage) scan, ScanManager.scan. All calls come on the main thread.
 */
public interface ScanListener {
    /**
     * @param progress  percent of the files walked, 0 to 100
     * @param totalSize number of files walked so far
     */
    void onProgress(float progress, long totalSize);

    /**
     * @param path     the file being looked at
     * @param category the junk category it falls in, or "" when it is not junk
     * @param desc     the text to show for it (its path)
     */
    void onScanPath(String path, String category, String desc);

    /**
     * @param systemJunkItemList junk files and harmful .apk files found
     * @param adJunkItemList     files in ad-cache folders
     * @param totalSize          number of files walked
     * @param isCurRunning       whether the scan was stopped before it walked everything
     */
    void onScanFinished(List<ScanResultItem> systemJunkItemList, List<ScanResultItem> adJunkItemList, long totalSize, boolean isCurRunning);

    /** Bytes in ad-cache folders; comes just before onScanFinished. */
    void onAdJunkSize(long adJunkSize);
}
