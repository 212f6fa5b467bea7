package com.lorvono.ui;

/**
 * A named transition of the scan screens, as TransformFactory hands it out.
 */
public class ScanTransform {
    private final String name;

    public ScanTransform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
