package com.lorvono.ui;

import java.util.Random;

public class TimeUtils {
    private static final Random RANDOM = new Random();

    /** A random value from min to max, both included. */
    public static int randomBetween(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
