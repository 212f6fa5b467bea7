/*
 * Draws random ints from one shared Random instance.
 */
package com.lorvono.ui;

import java.util.Random;

public class TimeUtils {
    private static final Random RANDOM = new Random();

    /** A random value from min to max, both included. */
    public static int randomBetween(int min, int max) {
        // Example: min 3 and max 5 give nextInt(3), which returns 0 to 2, so the result is 3 to 5.
        // max must not be below min, or nextInt throws.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** A random value from 0 to bound - 1; 0 when bound is 0 or less. */
    public static int getDayBucket(int bound) {
        return bound > 0 ? RANDOM.nextInt(bound) : 0;
    }
}
