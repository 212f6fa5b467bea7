package com.lorvono.ui;

/**
 * A transition of the scan screens, as TransformFactory hands it out.
 */
public class ScanTransform {
}
