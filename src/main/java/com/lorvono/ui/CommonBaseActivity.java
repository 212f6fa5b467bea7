/*
 * Adds two accessors to AppCompatActivity: getViewById returns findViewById's result as a plain
 * View, and getOwnContext returns the activity itself where an Activity is needed.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's themed screens.
 */
public class CommonBaseActivity extends AppCompatActivity {

    public View getViewById(int id) {
        return findViewById(id);
    }

    public Activity getOwnContext() {
        return this;
    }
}
