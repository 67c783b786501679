/*
 * Clears the cellular job, calls onStart on the status listener, then calls onCancel on the
 * config.
 */
package io.ipinfo.device

internal suspend fun IpInfoFetcher.stopWifi() {
    clearCellularJob()
    statusListener?.onStart()
    config?.onCancel()
}
