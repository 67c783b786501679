/*
 * Callable wrapper that reloads the WiFi cache from storage when invoked.
 */
package sdk.network

internal object PollingLambda {

    suspend operator fun invoke() {
        WifiCache.loadFromStorage()
    }
}
