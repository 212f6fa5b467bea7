/*
 * The cooler screen as its presenter sees it: the scan result callback, plus the Activity methods
 * used to open the result page and close the screen.
 */
package com.lorvono;

import android.content.Context;
import android.content.Intent;

/**
 * The cooler screen as its ScanPresenter sees it. Besides showScanResult, the methods are the
 * screen's own Activity methods, which the presenter uses to open the result page.
 */
public interface ScanListener {
    /** The scan is over and the apps using the CPU are listed. */
    void showScanResult();

    Intent getIntent();

    Context getApplicationContext();

    void startActivity(Intent intent);

    void finish();
}
