/*
 * Maps the two tick states of a scan result item to the 0 and 1 it stores.
 */
package com.lorvono.ui;

/**
 * Whether a listed scan result is ticked, as the int a result item stores.
 */
public enum CheckState {
    UNCHECKED(0),
    CHECKED(1);

    private final int value;

    CheckState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
