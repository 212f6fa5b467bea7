/*
 * Animates between two ARGB colours. It blends alpha, red, green and blue separately and packs
 * them back into one int, so a fraction of 0 gives the start colour and a fraction of 1 gives the
 * end colour.
 */
package com.lorvono;

import android.animation.TypeEvaluator;

/**
 * Blends two ARGB colours channel by channel.
 */
public class ColorEvaluator implements TypeEvaluator<Integer> {
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int start = startValue;
        int end = endValue;
        // The unsigned shift keeps alpha within 0 to 255 even when the top bit of the colour is
        // set.
        int a = blend(start >>> 24, end >>> 24, fraction);
        int r = blend((start >> 16) & 0xff, (end >> 16) & 0xff, fraction);
        int g = blend((start >> 8) & 0xff, (end >> 8) & 0xff, fraction);
        int b = blend(start & 0xff, end & 0xff, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(int from, int to, float fraction) {
        // For example, blending from 0 to 255 at a fraction of 0.5 gives round(127.5) = 128.
        return Math.round(from + (to - from) * fraction);
    }
}
