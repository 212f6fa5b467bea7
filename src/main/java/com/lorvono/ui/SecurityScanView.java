/*
 * Callbacks the presenter uses to reach the screen's views, dialogs and animations and to release
 * the screen.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The screen SecurityScanPresenter drives (the real-time protection screen).
 */
public interface SecurityScanView {
    Activity getOwnContext();

    View getViewById(int id);

    void destroy();

    void initDialog();

    void initIconAnimation(RelativeLayout layout, ImageView icon, ImageView tick);

    void initPopupWindow();

    /** The banner ad was shown. */
    void onAdLoaded();
}
