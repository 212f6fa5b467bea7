/*
 * Fixes the result list's card animation timings once, in the constructor, on top of the default
 * item animator's fade and move behaviour.
 */
package com.lorvono.ui;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * How result cards come and go: an added card fades in over 300 ms, a removed one goes in
 * 250 ms (the page removes a card 250 ms after it is done with), and a rebound card does not
 * flash.
 */
public class CardItemAnimator extends DefaultItemAnimator {
    public CardItemAnimator() {
        setAddDuration(300);
        setRemoveDuration(250);
        // With change animations off, a card that is bound again is updated in place instead of
        // cross-fading between an old and a new copy.
        setSupportsChangeAnimations(false);
    }
}
