/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): one running app,
 * by package, with its process ids and the CPU time read from /proc (0 when unreadable).
 */
package com.google.android.gms.cl.data.process;

import java.util.ArrayList;
import java.util.List;

public class ProcessInfo {
    private final String packageName;
    private final List<Integer> pids = new ArrayList<>();
    private long cpuTime;

    public ProcessInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getProcess_PackgeName() {
        return packageName;
    }

    public List<Integer> getPids() {
        return pids;
    }

    /** Clock ticks of user plus system time summed over the app's processes. */
    public long getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }
}
