/*
 * Stand-in for the ad network service: the result of an ad load for one slot. Never a real ad.
 */
package com.lorvono.ui;

public class AdResult {
    private final String slot;

    public AdResult(String slot) {
        this.slot = slot;
    }

    public String getSlot() {
        return slot;
    }
}
