/*
 * getTotalMemory asks ActivityManager through a context from ContextHolder or the cleaning engine.
 * It reads /proc/meminfo only when no context is found or the total comes back as 0.
 * getAvailableMemory uses the caller's context and has no file fallback.
 */
package com.lorvono.ui;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.gms.cl.CleanAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's memory in bytes: the total from ActivityManager (or MemTotal of /proc/meminfo),
 * the available memory from ActivityManager.
 */
public class MemoryInfo {

    public static long getTotalMemory() {
        Context context = context();
        if (context != null) {
            ActivityManager.MemoryInfo info = read(context);
            // A totalMem of 0 counts as unknown and falls through to the file.
            if (info != null && info.totalMem > 0) {
                return info.totalMem;
            }
        }
        return readMemTotal();
    }

    public static long getAvailableMemory(Context context) {
        // context must not be null. When there is no ActivityManager, the result is 0.
        ActivityManager.MemoryInfo info = read(context);
        return info == null ? 0L : info.availMem;
    }

    private static ActivityManager.MemoryInfo read(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    static Context context() {
        Context context = ContextHolder.get();
        return context != null ? context : CleanAgent.getInstance().getContext();
    }

    /** MemTotal of /proc/meminfo in bytes, 0 when it cannot be read. */
    private static long readMemTotal() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // The value is in kB, so the line MemTotal: 3891234 kB becomes 3891234 * 1024
                    // = 3,984,623,616 bytes.
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return Long.parseLong(kb) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unreadable: 0
        } finally {
            // Closing in finally also runs after the early return of a found value.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached when no MemTotal line exists or reading failed.
        return 0L;
    }
}
