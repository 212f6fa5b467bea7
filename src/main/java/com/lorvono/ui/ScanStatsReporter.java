/*
 * Sends scan lifecycle stats through StatsManager: start and end go through record with an empty
 * value, cancel goes through put with an empty value, and the scan info bean is serialized to JSON
 * with Gson and passed to put.
 */
package com.lorvono.ui;

import com.cm.clnlib.LibConstants;
import com.cm.clnlib.analyse.jasonbean.ScanInfoBean;
import com.google.gson.Gson;

public class ScanStatsReporter {

    public static void reportScanStart() {
        StatsManager.getInstance().record(LibConstants.StatKeys.SCAN_START, "");
    }

    public static void reportScanInfo(ScanInfoBean scanInfoBean) {
        String result = new Gson().toJson(scanInfoBean);
        StatsManager.getInstance().put(LibConstants.StatKeys.SCAN_INFO, result);

    }

    public static void reportScanEnd() {
        StatsManager.getInstance().record(LibConstants.StatKeys.SCAN_END, "");
    }

    public static void reportScanCancel() {
        StatsManager.getInstance().put(LibConstants.StatKeys.SCAN_CANCEL, "");
    }

}
