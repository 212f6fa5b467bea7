/*
 * Immutable pair of a row kind and the payload the list adapter draws for that row.
 */
package com.lorvono.ui;

/**
 * One row of a scan's result list: its kind (a Constant.ResultType value) and what it shows. The
 * data is a Long of bytes for GARBAGE, a ScanResultItem for TROJAN and TROJAN_FILE, a
 * HashMap<String, ScanResultItem> for PRIVACY, a List for BROWSING and SEARCH, and nothing for the
 * summary rows (VIRUS, PERMISSION ...).
 */
public class ScanResultGroup {
    private final String type;
    private final Object data;

    public ScanResultGroup(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
