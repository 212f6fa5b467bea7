/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl, not Google code):
 * entry point. init() keeps the application context the engine's managers work with and applies the
 * clean config bean.
 */
package com.google.android.gms.cl;

import android.content.Context;

import com.cm.clnlib.config.jsonbean.AppConfigBean;
import com.google.android.gms.cl.manager.JunkManager;

import java.io.File;

public class CleanAgent {
    private static final CleanAgent INSTANCE = new CleanAgent();
    private volatile Context context;

    public static CleanAgent getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppConfigBean.CleanConfigBean config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (config != null && config.storageRoot != null && config.storageRoot.length() > 0) {
            JunkManager.setStorageRoot(new File(config.storageRoot));
        }
    }

    /**
     * The context given to init, or else the running Application (found through ActivityThread),
     * so the managers that take no Context still work before init.
     */
    public Context getContext() {
        Context c = context;
        if (c == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    c = (Context) app;
                    context = c;
                }
            } catch (Exception ignored) {
            }
        }
        return c;
    }
}
