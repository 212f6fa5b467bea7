/*
 * Static event hooks for scan, clean, boost and card show, click, close and dismiss, most with a
 * no-argument and a String overload; every method body is empty, so calling any of them has no
 * effect and returns at once.
 */
package com.lorvono.ui;

import com.cm.clnlib.LibConstants;

import java.util.List;

public class AnalyseEvents {
    public static void onScanStart() {
    }

    /**
     * Takes the list of main card enums for a scan start; like the other overloads, it ignores its
     * argument.
     */
    public static void onScanStart(List<LibConstants.AnalyseMainCardEnum> analyseMainCardEnums) {
    }

    public static void onScanStart(String s) {
    }

    public static void onScanStop() {
    }

    public static void onScanResult(String s) {
    }

    public static void onScanStop(String s) {
    }

    public static void onCleanStart() {
    }

    public static void onCleanStart(String s) {
    }

    public static void onCleanStop() {
    }

    public static void onCleanStop(String s) {

    }
    public static void onBoostStart() {
    }

    public static void onBoostStart(String s) {
    }

    public static void onBoostStop() {
    }

    public static void onBoostStop(String s) {
    }
    public static void onCardShow() {
    }

    public static void onCardShow(String s) {
    }

    public static void onCardClick() {
    }

    public static void onCardClick(String s) {
    }

    public static void onCardClose() {
    }

    public static void onCardClose(String s) {
    }

    public static void onDismiss() {
    }

    public static void onDismiss(String s) {
    }
}
