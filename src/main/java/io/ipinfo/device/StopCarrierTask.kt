/*
 * Clears the wifi job, then calls onStart on the result and event listeners.
 */
package io.ipinfo.device

internal suspend fun IpInfoFetcher.stopCarrier() {
    clearWifiJob()
    resultListener?.onStart()
    eventListener?.onStart()
}
