/*
 * On disconnect, persists a final wifi range up to the current counters, drops the wifi start and
 * cancels the refresh loop. The refresh must run first because it needs the start that
 * clearWifiSample removes.
 */
package com.pelmelix.m2sdk.data_collection.datausage

import com.pelmelix.m2sdk.logger.M2SDKLogger

class DisconnectStopCoroutine(
    private val manager: DataUsageManager,
) {
    suspend operator fun invoke() {
        val logger = M2SDKLogger.getLogger(DataUsageManager.LOG_TAG)
        logger.d(DataUsageManager.LOG_TAG, "onConnectionChange DISCONNECTED Stop Collection")
        manager.refreshWifiWindow()
        manager.clearWifiSample()
        manager.stopInterval()
    }
}
