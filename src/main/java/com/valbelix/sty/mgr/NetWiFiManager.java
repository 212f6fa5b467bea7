package com.valbelix.sty.mgr;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The device's Wi-Fi.
 */
public class NetWiFiManager {
    private static WifiManager wifiManager;

    public static void init(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
