/*
 * Hands a plain error message to the unavailable listener, if one is set.
 */
package io.ipinfo.device

internal suspend fun IpInfoFetcher.reportCarrierMessage(message: String) {
    unavailableListener?.onError(message)
}
