/*
 * Hands an error message to the lost listener's error callback, if one is set.
 */
package io.ipinfo.device

internal suspend fun IpInfoFetcher.reportErrorMessage(message: String) {
    lostListener?.onError(message)
}
