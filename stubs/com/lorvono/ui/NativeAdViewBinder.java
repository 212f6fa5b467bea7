/*
 * Stand-in for the ad network service: the view ids a native ad would be bound into. Only
 * recorded; the stand-in shows a plain placeholder instead.
 */
package com.lorvono.ui;

import android.content.Context;

public class NativeAdViewBinder {
    private int layoutId;
    private int callToActionId;
    private int bodyId;
    private int titleId;
    private int iconId;
    private int mediaViewId;
    private int imageViewId;
    private int bannerViewId;
    private int bannerImageId;
    private int adContainerId;

    public NativeAdViewBinder(Context context) {
    }

    public NativeAdViewBinder setLayoutId(int id) {
        layoutId = id;
        return this;
    }

    public NativeAdViewBinder setCallToActionId(int id) {
        callToActionId = id;
        return this;
    }

    public NativeAdViewBinder setBodyId(int id) {
        bodyId = id;
        return this;
    }

    public NativeAdViewBinder setTitleId(int id) {
        titleId = id;
        return this;
    }

    public NativeAdViewBinder setIconId(int id) {
        iconId = id;
        return this;
    }

    public NativeAdViewBinder setMediaViewId(int id) {
        mediaViewId = id;
        return this;
    }

    public NativeAdViewBinder setImageViewId(int id) {
        imageViewId = id;
        return this;
    }

    public NativeAdViewBinder setBannerViewId(int id) {
        bannerViewId = id;
        return this;
    }

    public NativeAdViewBinder setBannerImageId(int id) {
        bannerImageId = id;
        return this;
    }

    public NativeAdViewBinder setAdContainerId(int id) {
        adContainerId = id;
        return this;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
