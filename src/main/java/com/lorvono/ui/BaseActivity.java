/*
 * Keeps where a screen was opened from. onCreate and onNewIntent both pass the intent to
 * handleIntent, which subclasses can override to reload their content. The back, finish and
 * permission-denied hooks all close the screen.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valbelix.sty.constant.Constant;

/**
 * Base of the feature screens: reads where the screen was opened from (the ProcessTypeSource
 * extra) on create and on each new intent.
 */
public class BaseActivity extends AppCompatActivity {

    /** The ProcessTypeFromSource value this screen was opened with, -1 when none was given. */
    protected int processSource = -1;

    /** The same ProcessTypeFromSource value, under the name the feature screens pass on. */
    protected int enterSource = -1;

    /** The activity a screen's helpers show their pages in: this one. */
    protected Activity hostActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored before handleIntent so that later getIntent calls, such as BaseActivity2's
        // refresh in onResume, see the new intent rather than the first one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A null intent leaves both fields as they were; an intent without the extra sets both to -1.
     */
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            processSource = intent.getIntExtra(Constant.ProcessKey.ProcessTypeSource, -1);
            enterSource = processSource;
        }
    }

    protected boolean isHaveToolbar() {
        return false;
    }

    /**
     * Forwards to isHaveToolbar, so a subclass that overrides isHaveToolbar changes both answers.
     */
    protected boolean hasToolbar() {
        return isHaveToolbar();
    }

    /** The user refused a permission the screen cannot work without: the screen closes. */
    protected void onPermissionDenied() {
        finish();
    }

    public void goBack() {
        finish();
    }

    public void finishActivity() {
        finish();
    }
}
