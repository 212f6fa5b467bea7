/*
 * Sorts AppEntry values by getLatestTime in descending order, then by app name ignoring case, with
 * null names counting as empty. Apps holding nothing have time 0 and fall to the end.
 */
package com.lorvono.ui;

import java.util.Comparator;

/**
 * Orders the message locker's apps by their newest held notification, newest first; ties by
 * app name.
 */
public class AppEntryComparator implements Comparator<AppEntry> {
    @Override
    public int compare(AppEntry a, AppEntry b) {
        long ta = a.getLatestTime();
        long tb = b.getLatestTime();
        if (ta != tb) {
            return ta > tb ? -1 : 1;
        }
        String na = a.getAppName() != null ? a.getAppName() : "";
        String nb = b.getAppName() != null ? b.getAppName() : "";
        return na.compareToIgnoreCase(nb);
    }
}
