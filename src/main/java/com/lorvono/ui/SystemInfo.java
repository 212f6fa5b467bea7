/*
 * Derives used memory from MemoryInfo's total and available figures.
 */
package com.lorvono.ui;

import android.content.Context;

/**
 * The device's total and used memory in bytes.
 */
public class SystemInfo {

    public static long getTotalMemory() {
        return MemoryInfo.getTotalMemory();
    }

    /** Total memory less the available memory. */
    public static long getUsedMemory() {
        Context context = MemoryInfo.context();
        // Without a context the available amount counts as 0, so used memory equals the total; the
        // max keeps the result from going below 0.
        long available = context == null ? 0L : MemoryInfo.getAvailableMemory(context);
        return Math.max(0L, getTotalMemory() - available);
    }
}
