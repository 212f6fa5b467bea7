/*
 * A full-screen dialog. When created, it fills its container with the screen ad slot, closes on
 * Skip, and posts a three-second auto-dismiss on the container.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;

/**
 * The full-screen ad shown when the home screen comes back; Skip closes it, and it closes by
 * itself after a few seconds.
 */
public class SplashDialog extends Dialog {
    private static final long SHOW_MILLIS = 3000;

    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            // The check avoids dismissing again when Skip has already closed the dialog.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_dialog_splash);
        ViewGroup container = (ViewGroup) findViewById(R.id.splash_ad_container);
        AdManager.getInstance().showDefaultSizeAd(Constant.AD_SLOT_NAME.SLOT_SCREEN_AD_ONE, container, R.layout.ad_screen, null, true);
        findViewById(R.id.splash_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Posted through the container, so it runs on the UI thread after the delay.
        container.postDelayed(autoDismiss, SHOW_MILLIS);
    }
}
