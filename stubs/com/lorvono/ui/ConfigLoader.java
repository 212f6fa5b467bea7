/*
 * Stand-in for the remote-config service's loader: there is no server to load from, so load()
 * only makes AppConfig hold its defaults.
 */
package com.lorvono.ui;

import android.content.Context;
import android.util.Log;

public class ConfigLoader {
    private static ConfigLoader instance;
    private final Context context;

    private ConfigLoader(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new ConfigLoader(app != null ? app : context);
        }
    }

    public static synchronized ConfigLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ConfigLoader.init(Context) was not called");
        }
        return instance;
    }

    public void load() {
        AppConfig.getInstance(context);
        Log.d("ConfigLoader", "no config server; app defaults in use");
    }
}
