/*
 * Holds one access point's time, BSSID, SSID, scan capabilities and saved configuration, as
 * WifiTracker fills them for its AP log.
 */
package com.tm.wifi;

import android.net.wifi.WifiConfiguration;

public final class ApRecord {
    long timestamp;
    String bssid;
    String ssid;
    String capabilities = "";
    WifiConfiguration configuration = null;

    public ApRecord(long timestamp, String bssid, String ssid) {
        this.timestamp = timestamp;
        this.bssid = bssid;
        this.ssid = ssid;
    }
}
