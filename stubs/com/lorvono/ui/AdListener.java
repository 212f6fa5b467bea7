/*
 * Stand-in for the ad network service: callbacks of an ad load (a class with empty methods, so
 * callers override only what they need). onAdLoaded also calls onLoaded.
 */
package com.lorvono.ui;

public class AdListener<T> {
    public void onAdLoaded(T ad) {
        onLoaded(ad);
    }

    public void onLoaded(T ad) {
    }

    public void onAdError(T ad, int code, String message, Object payload) {
    }

    public void onAdClosed(T ad) {
    }

    public void onAdClicked(T ad) {
    }

    public void onAdImpression(T ad) {
    }
}
