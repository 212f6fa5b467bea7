package com.lorvono.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Packages the user trusts: the security scan does not judge them and the results screen leaves
 * them out. Kept in SharedPreferences.
 */
public class WhitelistStore {
    private static final String PREFS = "security_whitelist";
    private static final String KEY = "packages";
    private static WhitelistStore instance;

    private final SharedPreferences prefs;

    private WhitelistStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized WhitelistStore getInstance() {
        if (instance == null) {
            instance = new WhitelistStore(ContextHolder.get());
        }
        return instance;
    }

    public synchronized boolean isWhitelisted(String packageName) {
        return packageName != null && prefs.getStringSet(KEY, new HashSet<String>()).contains(packageName);
    }

    public synchronized void add(String packageName) {
        Set<String> set = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
        set.add(packageName);
        prefs.edit().putStringSet(KEY, set).apply();
    }

    public synchronized void remove(String packageName) {
        Set<String> set = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
        set.remove(packageName);
        prefs.edit().putStringSet(KEY, set).apply();
    }
}
