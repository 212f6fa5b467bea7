/*
 * Adds up the tick counts CPUManager.readCpuTicks gives for each process and turns the sum into
 * milliseconds.
 */
package com.lorvono.ui;

import com.google.android.gms.cl.manager.CPUManager;

import java.util.Set;

/**
 * Reads the CPU time processes have used from /proc/<pid>/stat (under CPUManager.procDir).
 */
public class CpuUsageReader {
    /** Kernel clock ticks per second (USER_HZ), the unit of the stat file's times. */
    private static final long TICKS_PER_SECOND = 100;

    /** User plus system time of the given processes, in milliseconds; unreadable ones count 0. */
    public long readCpuTime(Set<Integer> pids) {
        long ticks = 0;
        if (pids != null) {
            for (Integer pid : pids) {
                long t = CPUManager.readCpuTicks(pid);
                // Zero or negative counts are skipped, so one unreadable process cannot lower the
                // total.
                if (t > 0) {
                    ticks += t;
                }
            }
        }
        // Multiplying before dividing keeps precision: 250 ticks give 250 * 1000 / 100 = 2500 ms.
        // A null or empty set gives 0.
        return ticks * 1000 / TICKS_PER_SECOND;
    }
}
