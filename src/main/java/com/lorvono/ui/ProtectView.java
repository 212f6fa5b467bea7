package com.lorvono.ui;

/**
 * The real-time protection screen: the view SecurityScanPresenter drives, under the name
 * ProtectActivity gives it.
 */
public interface ProtectView extends SecurityScanView {
}
