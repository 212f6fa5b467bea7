/*
 * Holds the names of statistics events, grouped by feature in nested classes.
 */
package com.common;

/**
 * Statistics event names.
 */
public class StatsKeys {

    public static class Pop {
        /** A pop card was shown; the value is its rule name. */
        public static String show = "pop_show";
    }
}
