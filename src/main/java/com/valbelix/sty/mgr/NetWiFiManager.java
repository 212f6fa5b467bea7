/*
 * Wraps the system WifiManager behind a lazily created singleton. getInstance makes sure the
 * shared WifiManager is looked up, getConnectedAccessPoint reads the current connection and turns
 * it into a ConnectAccessPoint, and getCurrentWifi falls back to a mobile-network entry so its
 * callers always get a value. cleanSsid strips the quotes the system adds round SSIDs.
 */
package com.valbelix.sty.mgr;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valbelix.sty.R;
import com.valbelix.sty.entity.ConnectAccessPoint;

/**
 * The device's Wi-Fi: whether it is connected to an access point, and which one.
 */
public class NetWiFiManager {
    /** What the system answers for the BSSID and SSID when it does not tell them. */
    private static final String NO_BSSID = "00:00:00:00:00:00";
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * Static and shared by every caller; set by init, which getInstance calls whenever it is still
     * null.
     */
    private static WifiManager wifiManager;
    private static NetWiFiManager instance;

    private final Context context;

    private NetWiFiManager(Context context) {
        // Keeping the application context avoids holding on to whichever Activity asked first.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Only the first caller's context builds the instance; later contexts are used only to look up
     * WifiManager if it is still missing.
     */
    public static synchronized NetWiFiManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetWiFiManager(context);
        }
        if (wifiManager == null) {
            init(context);
        }
        return instance;
    }

    /**
     * The access point Wi-Fi is connected to, or null when Wi-Fi is off or not connected (the
     * phone is on mobile data or offline).
     */
    public ConnectAccessPoint getConnectedAccessPoint() {
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String bssid = info.getBSSID();
        boolean hasBssid = bssid != null && !NO_BSSID.equals(bssid);
        // Not connected means both no network id (-1) and no real BSSID; either one alone is
        // enough to report a connection.
        if (info.getNetworkId() == -1 && !hasBssid) {
            return null;
        }
        return new ConnectAccessPoint(cleanSsid(info.getSSID()), bssid);
    }

    /**
     * The connected access point, or, with no Wi-Fi connection, one named after the mobile
     * network with no BSSID; never null.
     */
    public ConnectAccessPoint getCurrentWifi() {
        ConnectAccessPoint ap = getConnectedAccessPoint();
        if (ap != null) {
            return ap;
        }
        return new ConnectAccessPoint(context.getString(R.string.d_wifi_mobile_network), null);
    }

    /** The SSID without the quotes the system puts round it; "" when the system hides it. */
    static String cleanSsid(String ssid) {
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Example: "Home" with its quotes becomes Home; a lone quote character has length 1 and is
        // returned as is, since stripping needs two.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
