/*
 * Answers whether a package is in a string set stored in its own private preference file.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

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
            // Built on first use from ContextHolder's context, which must be available by then.
            instance = new WhitelistStore(ContextHolder.get());
        }
        return instance;
    }

    public synchronized boolean isWhitelisted(String packageName) {
        // A null name is false, and when no set is stored the empty default makes every lookup
        // false.
        return packageName != null && prefs.getStringSet(KEY, new HashSet<String>()).contains(packageName);
    }
}
