package com.lorvono.ui;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        if (intent != null) {
            processSource = intent.getIntExtra(Constant.ProcessKey.ProcessTypeSource, -1);
        }
    }

    protected boolean isHaveToolbar() {
        return false;
    }

    protected boolean hasToolbar() {
        return isHaveToolbar();
    }

    public void goBack() {
        finish();
    }

    public void finishActivity() {
        finish();
    }
}
