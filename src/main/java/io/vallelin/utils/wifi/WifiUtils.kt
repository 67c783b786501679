/*
 * Wi-Fi helpers that compare a ScanResult's BSSID with WifiManager state and obtain the
 * WifiManager from the application context.
 */
package io.vallelin.utils.wifi

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager

fun ScanResult.isConnected(wifiManager: WifiManager): Boolean = (wifiManager.connectionInfo.bssid == BSSID)

fun ScanResult.isDisconnected(wifiManager: WifiManager) =
    wifiManager.configuredNetworks.map { configurations -> configurations.BSSID }.firstOrNull() == BSSID

/**
 * The nullable cast yields null instead of throwing if no Wi-Fi service is returned.
 */
fun provideWifiManager(context: Context) = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
