/*
 * Holds what is known about one app. The package name is fixed at construction, fromPackage adds
 * label, version and install time from the PackageManager, and callers set CPU time and share
 * later through setters; process ids are added to the set that getPid returns.
 */
package com.valbelix.sty.entity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One running app: its package, name, version, process ids, CPU time (ms), share of the CPU
 * time of the apps listed with it, install time and package size (0 until known).
 */
public class ProcessInfoBean {
    private final String pName;
    private String appName;
    private String version;
    /**
     * A LinkedHashSet ignores repeated ids and keeps them in the order they were added.
     */
    private final Set<Integer> pid = new LinkedHashSet<>();
    private long cpuTime;
    private int pecentCPU;
    private long installTime;
    /** Size of the app's package in bytes; 0 means not known yet. */
    public long appSize;

    public ProcessInfoBean(String pName) {
        this.pName = pName;
        // The label starts as the package name, so a package that cannot be read still shows
        // something.
        this.appName = pName;
    }

    /** A bean for an installed package, with its label, version and install time filled in. */
    public static ProcessInfoBean fromPackage(PackageManager pm, String packageName) {
        ProcessInfoBean bean = new ProcessInfoBean(packageName);
        try {
            // Flags 0 are enough because only the version, install time and application info are
            // read.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            bean.version = info.versionName;
            bean.installTime = info.firstInstallTime;
            // Without application info the label stays the package name.
            if (info.applicationInfo != null) {
                bean.appName = String.valueOf(info.applicationInfo.loadLabel(pm));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // gone since it was listed: only the package name is known
        }
        return bean;
    }

    public String getpName() {
        return pName;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    public Set<Integer> getPid() {
        return pid;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    /** Percent, 0 to 100. */
    public int getPecentCPU() {
        return pecentCPU;
    }

    public void setPecentCPU(int pecentCPU) {
        this.pecentCPU = pecentCPU;
    }

    public long getInstallTime() {
        return installTime;
    }
}
