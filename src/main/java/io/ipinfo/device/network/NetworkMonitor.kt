/*
 * Publishes the internet-capable networks that are currently available, VPNs included, as a cold
 * Flow that emits a fresh list whenever a network appears or disappears. Each collection registers
 * its own callback with the ConnectivityManager and unregisters it when the collector stops, so
 * the callback and its set of known networks last exactly as long as one collection.
 */
package io.ipinfo.device.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import io.ipinfo.device.utils.DeviceUtils
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal class NetworkMonitor(
  private val context: Context,
  private val connectivityManager: ConnectivityManager =
    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
) {
  fun observeNetworks(): Flow<List<Network>> =
    callbackFlow {
      // Removing NOT_VPN from the builder's default capabilities lets VPN networks match the
      // request as well.
      val networkRequest =
        NetworkRequest.Builder()
          .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
          .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
          .build()

      val networkCallback =
        if (SDK_INT >= Build.VERSION_CODES.S) {
          ChannelNetworkCallback(flags = FLAG_INCLUDE_LOCATION_INFO, channel = channel)
        } else {
          ChannelNetworkCallback(channel = channel)
        }

      connectivityManager.registerNetworkCallback(networkRequest, networkCallback)

      // Suspends until the flow is closed or cancelled, then unregisters so the system stops
      // invoking a callback whose channel is gone.
      awaitClose { connectivityManager.unregisterNetworkCallback(networkCallback) }
    }

  private class ChannelNetworkCallback : ConnectivityManager.NetworkCallback {
    private val channel: SendChannel<List<Network>>
    /**
     * A set, so a repeated onAvailable for the same network adds no duplicate; each emission is a
     * toList copy, so later changes don't alter lists already sent.
     */
    private val knownNetworks = mutableSetOf<Network>()

    internal constructor(channel: SendChannel<List<Network>>) {
      this.channel = channel
    }

    internal constructor(flags: Int, channel: SendChannel<List<Network>>) : super(flags) {
      this.channel = channel
    }

    override fun onAvailable(network: Network) {
      DeviceUtils.logTag(this)
      knownNetworks.add(network)
      // trySend never suspends; if the channel cannot take the value, the result is ignored and
      // that snapshot is dropped.
      channel.trySend(knownNetworks.toList())
    }

    override fun onCapabilitiesChanged(
      network: Network,
      networkCapabilities: NetworkCapabilities
    ) {
      // Capability changes are only logged and trigger no emission.
      super.onCapabilitiesChanged(network, networkCapabilities)
      DeviceUtils.logTag(this)
    }

    override fun onLost(network: Network) {
      DeviceUtils.logTag(this)
      knownNetworks.remove(network)
      channel.trySend(knownNetworks.toList())
    }
  }
}
