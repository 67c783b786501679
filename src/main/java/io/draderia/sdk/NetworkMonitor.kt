/*
 * Keeps networkType current for the default network between start and stop. start seeds it with
 * currentType, registers a callback that rewrites it when the capabilities change or the network
 * is lost, then tells the listeners. callback also serves as the running marker, and both start
 * and stop are synchronized on the object.
 */
package io.draderia.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.util.concurrent.CopyOnWriteArrayList

/** Follows the default network's transport while the SDK runs; listeners hear when it has started. */
object NetworkMonitor {
    interface NetworkListener {
        fun onStarted()
    }

    private val listeners = CopyOnWriteArrayList<NetworkListener>()
    private var callback: ConnectivityManager.NetworkCallback? = null

    @Volatile
    var networkType: NetworkType2 = NetworkType2.NONE
        private set

    fun addListener(listener: NetworkListener) {
        listeners.addIfAbsent(listener)
    }

    internal fun currentType(context: Context): NetworkType2 {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkType2.NONE
        // Any error from the manager is treated as no network.
        val capabilities = runCatching { manager.getNetworkCapabilities(manager.activeNetwork) }.getOrNull()
        return toType(capabilities)
    }

    /**
     * Order matters: a network with both cellular and Wi-Fi transports counts as CELLULAR.
     */
    private fun toType(capabilities: NetworkCapabilities?): NetworkType2 = when {
        capabilities == null -> NetworkType2.NONE
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType2.CELLULAR
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType2.WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType2.ETHERNET
        else -> NetworkType2.OTHER
    }

    @Synchronized
    fun start(context: Context) {
        // A second start while running does nothing, and the listeners are not told again.
        if (callback != null) return
        // Without a ConnectivityManager, start returns before storing a callback, so the listeners
        // are not told.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        networkType = currentType(context)
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                networkType = toType(capabilities)
            }

            override fun onLost(network: Network) {
                networkType = NetworkType2.NONE
            }
        }
        // A failed registration is only logged; the callback is still stored and the listeners
        // told, and networkType keeps the seeded value.
        runCatching { manager.registerDefaultNetworkCallback(networkCallback) }
            .onFailure { DraderiaLog.w("NetworkMonitor: can't follow the network", it) }
        callback = networkCallback
        // The listeners run on the caller's thread while the lock is held.
        listeners.forEach { it.onStarted() }
    }

    @Synchronized
    fun stop(context: Context) {
        val networkCallback = callback ?: return
        callback = null
        // The marker is already cleared, so a missing manager still leaves the monitor stopped;
        // networkType is not reset.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        runCatching { manager.unregisterNetworkCallback(networkCallback) }
    }
}
