/*
 * Every call returns a fresh ScanTransform; the name argument is not read.
 */
package com.lorvono.ui;

/**
 * Gives out the scan transitions by name.
 */
public class TransformFactory {
    public static ScanTransform create(String name) {
        return new ScanTransform();
    }
}
