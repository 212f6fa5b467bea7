/*
 * Static report hooks for start, duration, context, status and result; each body is empty, so
 * calls do nothing.
 */
package com.lorvono.ui;

import android.content.Context;

public class AppEvents {

    public static void reportStart() {
    }

    public static void reportStart(int notiCount) {
    }

    public static void reportDuration(long duration) {
    }

    public static void reportContext(Context context) {
    }

    public static void reportStatus(int status) {
    }

    public static void reportResult(int status) {
    }
}
