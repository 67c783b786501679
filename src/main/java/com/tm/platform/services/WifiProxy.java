/*
 * Declares Wi-Fi queries: enabled state and scan-always availability, the numeric Wi-Fi state,
 * DHCP and connection info, the latest scan results and configured networks.
 */
package com.tm.platform.services;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface WifiProxy {

    boolean isWifiEnabled();
    boolean isScanAlwaysAvailable();
    int getWifiState();
    DhcpInfo getDhcpInfo();
    WifiInfo getConnectionInfo();
    List<ScanResult> getScanResults();
    List<WifiConfiguration> getConfiguredNetworks();
}
