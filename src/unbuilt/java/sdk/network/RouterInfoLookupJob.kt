/*
 * Waits one second, fetches router details with a RouterInfoFetcher built from WiFiCollector's
 * appContext, and stores a non-null result in WiFiCollector.currentRouterInfo. A null result
 * leaves the stored value unchanged.
 */
package sdk.network

import kotlinx.coroutines.delay
import sdk.network.repository.collectors.wifi.WiFiCollector

/**
 * Lightweight Job to lookup router information asynchronously.
 */
class RouterInfoLookupJob(val sourceTag: String) {
    suspend fun run() {
        delay(1000)
        val context = WiFiCollector.appContext
        val fetcher = RouterInfoFetcher(context)
        val info = fetcher.fetchRouterInfo()
        
        if (info != null) {
            WiFiCollector.currentRouterInfo = info
        }
    }
}
