/*
 * Gets the WifiManager from the application context once, in the constructor; getWifiInfo returns
 * null while Wi-Fi is off and the current connection info otherwise.
 */
package com.lorvono.ui;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiHelper {
    private final Context context;
    public WifiManager wifiManager;

    public WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiInfo getWifiInfo() {
        if(!wifiManager.isWifiEnabled()) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }
}
