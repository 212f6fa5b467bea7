/*
 * Presenter for the security scan entry screen. Most methods delegate straight to
 * SecurityScanView, which owns the icon animations, popup, dialog and teardown. The presenter
 * itself runs the looping arrow animation, picks how to open ScanProgressActivity from
 * ScanManager's scan state, and sizes and shows the real-time banner ad.
 */
package com.lorvono.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import scan.ui.ScanProgressActivity;

public class SecurityScanPresenter {
    private SecurityScanView view;

    public SecurityScanPresenter(SecurityScanView view) {
        this.view = view;
    }

    /**
     * Teardown is done entirely by the view's destroy().
     */
    public void release() {
        view.destroy();
    }

    public void startArrowAnimation(final View rightArrow) {
        // Start offset as a fraction of the parent's width: 200 dp over the screen width in dp
        // minus 24. On a 360 dp screen that is 200 / 336 ≈ 0.595, so the arrow starts about 60% of
        // the parent width to the left and moves to 100% to the right.
        float toXDelta = 200.0F / (ScreenUtils.px2dp(ScreenUtils.getScreenWidth()) - 24.0F);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -toXDelta,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(3500);
        // REVERSE with INFINITE repeats makes the arrow go back and forth every 3.5 s.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Each repeat reverses the direction of travel, so the arrow is flipped 180
                // degrees to point the way it now moves.
                if (rightArrow.getRotation() == 180) {
                    rightArrow.setRotation(0);
                } else {
                    rightArrow.setRotation(180);
                }
            }
        });

        rightArrow.startAnimation(animation);
    }

    public void setupIconAnimation(RelativeLayout layout, final ImageView heartIcon,final ImageView securityScanEntranceIcon) {
        view.initIconAnimation(layout,heartIcon,securityScanEntranceIcon);

    }

    public void openSecurityScan() {
        // While a scan is running, the progress screen opens without a process type. Otherwise
        // SECURITY_SCAN is passed as the process type. Both branches turn off the transition
        // animation.
        if (ScanManager.getInstance().getSecurityScanState() == ScanState.SCANNING) {
            Intent intent = new Intent(view.getOwnContext(), ScanProgressActivity.class);
            view.getOwnContext().startActivity(intent);
            view.getOwnContext().overridePendingTransition(0, 0);
        } else {

            Intent intent = new Intent(view.getOwnContext(), ScanProgressActivity.class);
            intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.SECURITY_SCAN);
            view.getOwnContext().startActivity(intent);
            view.getOwnContext().overridePendingTransition(0, 0);
        }
    }

    public void loadBannerAd() {
        // The dimension is in pixels and is converted to dp; the width is the screen width in dp
        // minus 30, for example 360 − 30 = 330 dp.
        int adHeight = ScreenUtils.px2dp(view.getOwnContext().getResources().getDimension(R.dimen.security_ad_height));
        int adWidth = ScreenUtils.px2dp(ScreenUtils.getScreenWidth()) - 30;

        AdManager.getInstance().showAd(Constant.AD_SLOT_NAME.SLOT_REAL_TIME_AD, (ViewGroup) view.getViewById(R.id.security_scan_real_time_ad_layout)
                , R.layout.security_scan_realtime_ad_layout, adWidth, adHeight, new AdListener<AdObject>() {
            @Override
            public void onLoaded(AdObject adObject) {
                // Only the loaded callback is handled; the view decides how to show the loaded ad.
                view.onAdLoaded();
            }
        }, true);
    }

    public void showPopup() {
        view.initPopupWindow();
    }

    public void showDialog() {
        view.initDialog();
    }
}
