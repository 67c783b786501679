/*
 * Answers connectivity questions for a Context through ConnectivityManager: whether the active
 * network is metered or roaming, and whether a connected Wi-Fi network is present. The combined
 * Wi-Fi-and-not-roaming check runs the Wi-Fi scan and then the roaming check. Its Safely variant
 * turns a SecurityException into false.
 */
package io.vallelin.locs.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import timber.log.Timber as XLog

object ConnMngrHelper {

    /**
     * When there is no ConnectivityManager, the network counts as not metered.
     */
    fun isActiveNetworkMetered(context: Context): Boolean =
            provideConnectionManager(context)?.isActiveNetworkMetered ?: false


    /**
     * Returns true only when the active network is known and not roaming.
     */
    fun isConnectedNetworkNotRoaming(context: Context): Boolean = !isConnectedNetworkRoaming(context)

    fun isConnectedNetworkRoaming(context: Context): Boolean {

        val connectMngr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        connectMngr?.activeNetworkInfo?.apply { return isRoaming }

        // With no manager or no active network, the network is treated as roaming, so the
        // not-roaming checks return false.
        return true
    }


    fun isConnectedThroughWifi(context: Context): Boolean {

        val connectMngr= provideConnectionManager(context) ?: return false

        var wifiNetworkInfo: NetworkInfo? = null

        // On this branch every network is scanned and the last one of TYPE_WIFI is kept; otherwise
        // the per-type lookup is used.
        if (isLollipopAndAbove()) {
            for (network in connectMngr.allNetworks) {
                if (network != null) {
                    val eachNetworkInfo = connectMngr.getNetworkInfo(network)
                    if (eachNetworkInfo.type == ConnectivityManager.TYPE_WIFI) wifiNetworkInfo = eachNetworkInfo
                }
            }
        } else {
            wifiNetworkInfo = connectMngr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        }

        return isWifiNetworkValid(wifiNetworkInfo)
    }

    fun isConnectedToWiFiAndNotRoaming(context: Context): Boolean {
        val isConnected: Boolean = isConnectedThroughWifi(context)
        return (isConnected and isConnectedNetworkNotRoaming(context))
    }

    fun isConnectedToWiFiAndNotRoamingSafely(context: Context): Boolean {
        try {
            return isConnectedToWiFiAndNotRoaming(context)
        } catch (ex: SecurityException) {

            XLog.Forest.w(ex)
            return false
        }
    }

    fun isNotConnectedThroughWifi(context: Context): Boolean {
        return !isConnectedThroughWifi(context)
    }

    /**
     * Roaming Wi-Fi is rejected here as well, so this check alone already excludes roaming on the
     * Wi-Fi network itself.
     */
    fun isWifiNetworkValid(wifiNetworkInfo: NetworkInfo?): Boolean {
        return (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable && wifiNetworkInfo.isConnected && !wifiNetworkInfo.isRoaming)
    }

    fun provideConnectionManager(context: Context): ConnectivityManager? =
            context.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
}
