/*
 * Callbacks that WifiReceiver fires for scan results, network info, RSSI changes and Wi-Fi state
 * changes; onRssiChanged carries no value.
 */
package com.tm.listeners;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiListener
{
	void onScanResults(List<ScanResult> results);
	void onNetworkInfoChanged(final NetworkInfo networkInfo);
	void onRssiChanged();
	void onWifiStateChanged(final int wifiState);
}
