/*
 * Single-method callback that delivers one long package size; post to the UI thread before
 * touching views.
 */
package com.valbelix.sty.Iface;

/**
 * Receives the size of an app's package once it is known (called off the UI thread).
 */
public interface GetAppSizeListener {
    void onSuccess(long pkgSize);
}
