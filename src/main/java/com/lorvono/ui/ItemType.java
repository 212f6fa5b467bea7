/*
 * Each constant carries the int a result item stores; getValue returns 1 for VIRUS and 2 for RISK.
 */
package com.lorvono.ui;

/**
 * What an app found by the security scan is, as the int a result item stores: a virus, or a
 * risky app.
 */
public enum ItemType {
    VIRUS(1),
    RISK(2);

    private final int value;

    ItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
