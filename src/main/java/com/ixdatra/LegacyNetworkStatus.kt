/*
 * Describes the active network through the deprecated NetworkInfo API, mapping legacy connection
 * types to NetworkType. The NetworkInfo is fetched once, lazily, on first property access and then
 * reused, so later changes are not reflected.
 */
package com.ixdatra

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.ixdatra.net.NetworkType

class LegacyNetworkStatus(context: Context) : NetworkSnapshot {

    private val connectivityManager by lazy { resolveConnectivityManager(context) }

    /**
     * Null when the service is missing, no network is active, or the lookup throws.
     */
    private val networkInfo by lazy { fetchActiveNetworkInfo() }

    override val networkType: NetworkType?
        get() = when (networkInfo?.type) {
            // All mobile subtypes, such as DUN, MMS, SUPL and HIPRI, collapse to CELLULAR.
            ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_MMS, ConnectivityManager.TYPE_MOBILE_SUPL, ConnectivityManager.TYPE_MOBILE_HIPRI -> NetworkType.CELLULAR
            ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
            ConnectivityManager.TYPE_BLUETOOTH -> NetworkType.BLUETOOTH
            else -> null
        }

    /**
     * Null when there is no NetworkInfo; a VPN type gives true here while networkType gives null,
     * since TYPE_VPN is not mapped there.
     */
    override val isVpn: Boolean?
        get() = networkInfo?.let {
            it.type == ConnectivityManager.TYPE_VPN
        }

    private fun fetchActiveNetworkInfo(): NetworkInfo? {
        return runCatching {
            connectivityManager?.activeNetworkInfo
        }.getOrNull()
    }

    private fun resolveConnectivityManager(context: Context): ConnectivityManager? {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }
}
