/*
 * Starts BoostActivity through one eagerly created shared instance.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;

import app.boost.BoostActivity;

/**
 * Starts the one-tap boost, as its home-screen shortcut does.
 */
public class OneTapLauncher {
    public static final String ACTION_TAP = "com.clean.antivirus.tap";
    private static final OneTapLauncher INSTANCE = new OneTapLauncher();

    public static OneTapLauncher getInstance() {
        return INSTANCE;
    }

    /** Starts the boost from the given place of the app. */
    public void launch(Context context, String source) {
        // The explicit class picks BoostActivity, and the ACTION_TAP action rides along in the
        // intent. NEW_TASK lets a context that is not an activity, such as a service or the
        // application, start it.
        Intent intent = new Intent(ACTION_TAP);
        intent.setClass(context, BoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
