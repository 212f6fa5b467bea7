/*
 * Replacement of the outside library com.cm.clnlib (analysis module): base of the scan statistics
 * payloads that are serialised with Gson and sent to analytics.
 */
package com.cm.clnlib.analyse.jasonbean;

public class ScanInfoBean {
}
