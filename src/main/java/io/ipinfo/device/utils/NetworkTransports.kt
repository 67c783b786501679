/*
 * Reports whether a given Network uses cellular, VPN or Wi-Fi transport. Each check asks
 * ConnectivityManager for that network's capabilities and tests a single transport flag, so the
 * three answers are independent of one another.
 */
package io.ipinfo.device.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

fun isCellular(context: Context, network: Network): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // When no capabilities come back for the network, the answer is false rather than an
    // exception.
    return cm.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
}

fun isVpn(context: Context, network: Network): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cm.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
}

fun isWifi(context: Context, network: Network): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cm.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
}
