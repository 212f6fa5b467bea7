/*
 * Declares the calls a scan result screen must provide, on top of navigation and gift-ad display:
 * finishing, intent handling, setup, release and forwarding activity and permission results.
 */
package com.lorvono.ui;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.valbelix.sty.Iface.INavigation;
import com.valbelix.sty.Iface.IShowGiftAd;

public interface ScanResultView extends INavigation,IShowGiftAd {

    void finishResult();

    void handleCloseIntent(Intent closeIntent);

    void openAppManager(Intent goAppMgrIntent);

    void initView();

    void release();

    boolean hasShown();

    void handleActivityResult(int requestCode, final int resultCode, final Intent intent);

    void handlePermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults);
}
