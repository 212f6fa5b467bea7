/*
 * Process-wide holder of the last security scan's app lists. Every method is synchronized, and
 * getters return copies, so callers can sort or edit results while another thread calls set.
 */
package com.lorvono.ui;

import com.valbelix.sty.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps the last security scan looked at (the user's installed apps), and among them those
 * worth locking with the app lock: the apps that may read messages, contacts, the call log or the
 * photos on storage.
 */
public class ScanSession {
    private static final ScanSession INSTANCE = new ScanSession();

    private final List<AppEntity> apps = new ArrayList<>();
    private final List<AppInfo> items = new ArrayList<>();

    public static ScanSession getInstance() {
        return INSTANCE;
    }

    /** Replaces both lists with those of a new scan. */
    public synchronized void set(List<AppEntity> scannedApps, List<AppInfo> lockSuggestions) {
        // Both lists are replaced under one lock, so a reader never sees apps from one scan with
        // suggestions from another. Null lists fail in addAll.
        apps.clear();
        apps.addAll(scannedApps);
        items.clear();
        items.addAll(lockSuggestions);
    }

    /** A copy of the scanned apps, which the caller may sort. */
    public synchronized List<AppEntity> getApps() {
        return new ArrayList<>(apps);
    }

    /** A copy of the apps suggested for the app lock. */
    public synchronized List<AppInfo> getItems() {
        return new ArrayList<>(items);
    }
}
