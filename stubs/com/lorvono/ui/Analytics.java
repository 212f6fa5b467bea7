/*
 * Stand-in for the analytics service: every report is written to the Android log (tag
 * "Analytics") and nothing is sent.
 */
package com.lorvono.ui;

import android.util.Log;

import com.cm.clnlib.LibConstants;

import java.util.List;
import java.util.Map;

public class Analytics {
    static final String TAG = "Analytics";

    private static void log(String what) {
        Log.d(TAG, what);
    }

    public static void logEvent(String event) {
        log("event " + event);
    }

    public static void logCategoryEvent(String category, String event) {
        log("event " + category + "/" + event);
    }

    public static void logValueEvent(String category, String event, long value) {
        log("event " + category + "/" + event + " = " + value);
    }

    public static void logDataEvent(String category, String event, Long productId, Map<String, Object> data) {
        log("event " + category + "/" + event + " product " + productId + " " + data);
    }

    public static void logLabeledEvent(String event, String label) {
        log("event " + event + " [" + label + "]");
    }

    public static void logCountableEvent(String category, String event, String label, long count) {
        log("event " + category + "/" + event + " [" + label + "] x" + count);
    }

    public static void logDetailedEvent(String category, String event, String label, Long productId, Map<String, Object> data) {
        log("event " + category + "/" + event + " [" + label + "] product " + productId + " " + data);
    }

    public static void onPageStart(String page) {
        log("page start " + page);
    }

    public static void onPageEnd(String page) {
        log("page end " + page);
    }

    /** Takes an android.app.Fragment or a support Fragment. */
    public static void onFragmentStart(Object fragment) {
        log("fragment start " + (fragment == null ? null : fragment.getClass().getSimpleName()));
    }

    public static void onFragmentEnd(Object fragment) {
        log("fragment end " + (fragment == null ? null : fragment.getClass().getSimpleName()));
    }

    public static void report(LibConstants.AnalyseDealResultEnum result) {
        log("deal result " + result);
    }

    public static void reportDealResults(List<LibConstants.AnalyseDealResultEnum> results) {
        log("deal results " + results);
    }

    public static void reportFastChargerShown(String value) {
        log("fast charger shown " + value);
    }

    /** source: the screen's entry source, as the caller holds it. */
    public static void reportResultShown(int processType, Object source) {
        log("result shown type " + processType + " source " + source);
    }

    public static void logRateAction(String action) {
        log("rate action " + action);
    }

    public static void logRateShow() {
        log("rate shown");
    }
}
