/*
 * Both fields are final and set only by the constructor, so a value never changes after it is
 * built.
 */
package com.valbelix.sty.entity;

/**
 * A Wi-Fi access point the device is connected to: its name (SSID, without the quotes the system
 * adds) and its hardware address (BSSID), by which the Wi-Fi check keeps each network's results.
 */
public class ConnectAccessPoint {
    private final String ssid;
    /**
     * May be null: NetWiFiManager.getCurrentWifi builds one with no BSSID when Wi-Fi is not
     * connected.
     */
    private final String bssid;

    public ConnectAccessPoint(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}
