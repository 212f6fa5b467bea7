/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): the ignore list
 * (packages never killed or shown as running), kept in SharedPreferences.
 */
package com.google.android.gms.cl.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.google.android.gms.cl.CleanAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IgnoreListManager {
    private static final String PREFS = "cl_ignore_list";
    private static final String KEY = "ignored_packages";

    /**
     * The user's ignore list plus the packages that must never be killed: this app, the home
     * screen apps and the current input method.
     */
    public static Set<String> getIgnore_NoShow_Pkg() {
        Set<String> result = new HashSet<>();
        Context context = CleanAgent.getInstance().getContext();
        if (context == null) {
            return result;
        }
        result.addAll(prefs(context).getStringSet(KEY, new HashSet<String>()));
        result.add(context.getPackageName());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(home, 0);
        if (homes != null) {
            for (ResolveInfo ri : homes) {
                if (ri.activityInfo != null) {
                    result.add(ri.activityInfo.packageName);
                }
            }
        }
        String ime = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (ime != null && ime.contains("/")) {
            result.add(ime.substring(0, ime.indexOf('/')));
        }
        return result;
    }

    public static void addIgnore(Context context, String packageName) {
        Set<String> set = new HashSet<>(prefs(context).getStringSet(KEY, new HashSet<String>()));
        set.add(packageName);
        prefs(context).edit().putStringSet(KEY, set).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
