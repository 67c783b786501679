/*
 * Turns the callbacks of an IpInfoFetcher into a cold flow of InterfaceUpdate values. Each
 * collection builds its own fetcher wired to six sinks, starts monitoring, and stops the fetcher
 * once collection ends.
 */
package io.ipinfo.device

import android.content.Context
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class NetworkInfoMonitor(
    private val context: Context
) {
    /**
     * Holds the fetcher of the most recently started collection and is cleared when a collection
     * closes.
     */
    private var session: IpInfoFetcher? = null

    // Emits one update per transport and IP version while collected; stops the fetcher when collection ends.
    val networkFlow: Flow<InterfaceUpdate> = callbackFlow {
        val fetcher = IpInfoFetcher(
            context = context,
            wifiV4Callback = NetworkInfoProducer.WifiV4Sink(this),
            wifiV6Callback = NetworkInfoProducer.WifiV6Sink(this),
            cellularV4Callback = NetworkInfoProducer.CellularV4Sink(this),
            cellularV6Callback = NetworkInfoProducer.CellularV6Sink(this),
            vpnV4Callback = NetworkInfoProducer.VpnV4Sink(this),
            vpnV6Callback = NetworkInfoProducer.VpnV6Sink(this)
        )

        session = fetcher
        fetcher.startNetworkMonitoring()

        // Suspends until the collector cancels, which callbackFlow requires; the block stops the
        // fetcher.
        awaitClose {
            fetcher.stop()
            session = null
        }
    }
}
