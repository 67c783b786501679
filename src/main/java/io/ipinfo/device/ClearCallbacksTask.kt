/*
 * Calls onStart on the result, event and status listeners, then calls onCancel on the config.
 */
package io.ipinfo.device

internal suspend fun IpInfoFetcher.clearCallbacks() {
    resultListener?.onStart()
    eventListener?.onStart()
    statusListener?.onStart()
    config?.onCancel()
}
