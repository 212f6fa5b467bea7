/*
 * Stand-in for the ad network service: callback for an ad loaded for a card of a given style.
 */
package com.lorvono.ui;

public interface AdLoadListener {
    void onAdLoaded(AdResult ad, String style);
}
