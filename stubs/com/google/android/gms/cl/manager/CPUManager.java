/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): apps using the
 * CPU. The CPU time of each running app is read from /proc/<pid>/stat where that file is readable
 * (the list is then sorted by it, busiest first); otherwise the running app list is answered as is.
 */
package com.google.android.gms.cl.manager;

import android.content.Context;

import com.google.android.gms.cl.data.process.ProcessInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CPUManager {
    /** Base of the per-process stat files; a setting so a test can point it at a temp dir. */
    public static File procDir = new File("/proc");

    public static List<ProcessInfo> getCpuUsage(Context context) {
        List<ProcessInfo> result = new ArrayList<>();
        boolean anyReadable = false;
        for (Map.Entry<String, List<Integer>> e : AppManager.collectRunning(context).entrySet()) {
            ProcessInfo info = new ProcessInfo(e.getKey());
            long total = 0;
            for (Integer pid : e.getValue()) {
                info.getPids().add(pid);
                long t = readCpuTicks(pid);
                if (t >= 0) {
                    anyReadable = true;
                    total += t;
                }
            }
            info.setCpuTime(total);
            result.add(info);
        }
        if (anyReadable) {
            Collections.sort(result, new Comparator<ProcessInfo>() {
                @Override
                public int compare(ProcessInfo a, ProcessInfo b) {
                    return Long.compare(b.getCpuTime(), a.getCpuTime());
                }
            });
        }
        return result;
    }

    /** utime + stime (fields 14 and 15) of /proc/<pid>/stat, or -1 when it cannot be read. */
    public static long readCpuTicks(int pid) {
        File stat = new File(new File(procDir, String.valueOf(pid)), "stat");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(stat));
            String line = reader.readLine();
            if (line == null) {
                return -1;
            }
            // The command name (field 2) is in parentheses and may hold spaces.
            int close = line.lastIndexOf(')');
            String[] f = line.substring(close + 2).trim().split("\\s+");
            // f[0] is field 3 (state), so fields 14 and 15 are f[11] and f[12].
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
