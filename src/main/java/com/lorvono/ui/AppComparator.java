/*
 * Compares apps first by lastUpdateTime in the chosen direction, then by app name ignoring case. A
 * null name is treated as empty, so it sorts first.
 */
package com.lorvono.ui;

import com.valbelix.sty.entity.AppEntity;

import java.util.Comparator;

/**
 * Orders apps by when they were last installed or updated (newest first, or oldest first), then
 * by name.
 */
public class AppComparator implements Comparator<AppEntity> {
    private final boolean newestFirst;

    public AppComparator(boolean newestFirst) {
        this.newestFirst = newestFirst;
    }

    @Override
    public int compare(AppEntity a, AppEntity b) {
        // Long.compare avoids the overflow that subtracting two timestamps could give. Swapping
        // its arguments flips the order.
        int byTime = newestFirst ? Long.compare(b.lastUpdateTime, a.lastUpdateTime) : Long.compare(a.lastUpdateTime, b.lastUpdateTime);
        if (byTime != 0) {
            return byTime;
        }
        String nameA = a.appName == null ? "" : a.appName;
        String nameB = b.appName == null ? "" : b.appName;
        return nameA.compareToIgnoreCase(nameB);
    }
}
