/*
 * Stand-in for the ad network service: takes the view ids a native ad would be bound into; the
 * stand-in shows a plain placeholder instead.
 */
package com.lorvono.ui;

import android.content.Context;

public class NativeAdViewBinder {
    public NativeAdViewBinder(Context context) {
    }

    public NativeAdViewBinder setLayoutId(int id) {
        return this;
    }

    public NativeAdViewBinder setCallToActionId(int id) {
        return this;
    }

    public NativeAdViewBinder setBodyId(int id) {
        return this;
    }

    public NativeAdViewBinder setTitleId(int id) {
        return this;
    }

    public NativeAdViewBinder setIconId(int id) {
        return this;
    }

    public NativeAdViewBinder setMediaViewId(int id) {
        return this;
    }

    public NativeAdViewBinder setImageViewId(int id) {
        return this;
    }

    public NativeAdViewBinder setBannerViewId(int id) {
        return this;
    }

    public NativeAdViewBinder setBannerImageId(int id) {
        return this;
    }

    public NativeAdViewBinder setAdContainerId(int id) {
        return this;
    }
}
