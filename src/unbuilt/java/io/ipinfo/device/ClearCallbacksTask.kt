/*
 * Calls onStart on the result, event and status listeners in that order, then onCancel on the
 * config, skipping any that is null.
 */
package io.ipinfo.device

internal suspend fun IpInfoFetcher.clearCallbacks() {
    getResultListener()?.onStart()
    getEventListener()?.onStart()
    getStatusListener()?.onStart()
    getConfig()?.onCancel()
}
