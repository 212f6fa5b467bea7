package com.lorvono.ui;

import com.google.android.gms.cl.manager.CPUManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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
                long t = readTicks(pid);
                if (t > 0) {
                    ticks += t;
                }
            }
        }
        return ticks * 1000 / TICKS_PER_SECOND;
    }

    /** utime + stime (fields 14 and 15) of one process, or -1 when the file cannot be read. */
    private long readTicks(int pid) {
        File stat = new File(new File(CPUManager.procDir, String.valueOf(pid)), "stat");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(stat));
            String line = reader.readLine();
            if (line == null) {
                return -1;
            }
            // The command name (field 2) is in parentheses and may hold spaces.
            String[] f = line.substring(line.lastIndexOf(')') + 2).trim().split("\\s+");
            return Long.parseLong(f[11]) + Long.parseLong(f[12]);
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
