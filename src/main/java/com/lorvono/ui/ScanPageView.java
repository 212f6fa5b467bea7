/*
 * Interface the deep-scan page implements, so the scan's end can fade the page and open results.
 */
package com.lorvono.ui;

/**
 * The deep-scan page: fades its progress out when the scan ends, then opens the result list.
 */
public interface ScanPageView {
    void fadeOutProgress();

    void openResultPage();
}
