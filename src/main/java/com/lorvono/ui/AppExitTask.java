/*
 * Does its work in doInBackground, off the main thread, once executed. It gets the context from
 * ContextHolder and stops the app through AppManager.killApp unless the app's package is on the
 * ignore list.
 */
package com.lorvono.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.IgnoreListManager;

/**
 * Run when the user leaves a locked app after unlocking it: its background processes are stopped
 * to free their memory, as the phone boost does (an app on the ignore list is left alone).
 */
public class AppExitTask extends AsyncTask<Void, Void, Void> {
    private final AppInfo app;

    public AppExitTask(AppInfo app) {
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = ContextHolder.get();
        // A missing context, app or package name ends the task quietly, with nothing stopped.
        if (context == null || app == null || app.getPackageName() == null) {
            return null;
        }
        if (!IgnoreListManager.getIgnore_NoShow_Pkg().contains(app.getPackageName())) {
            AppManager.killApp(context, app.getPackageName());
        }
        return null;
    }
}
