/*
 * Forwards an error message to the config's error callback, or does nothing when config is null.
 */
package io.ipinfo.device

internal suspend fun IpInfoFetcher.notifyError(message: String) {
    config?.onError(message)
}
