/*
 * For a newly connected wifi record, stores its id as the last connected wifi record. It then
 * samples the wifi counters under that id and forwards the sample, which closes the previous wifi
 * window and opens one. Afterwards it starts the periodic refresh. When no sample can be built,
 * the wifi start is cleared and startInterval is not called.
 */
package com.pelmelix.m2sdk.data_collection.datausage

import com.pelmelix.m2sdk.core.PreferenceKey
import com.pelmelix.m2sdk.database.entities.WifiEntity
import com.pelmelix.m2sdk.logger.M2SDKLogger

class NewWifiRecordCoroutine(
    private val manager: DataUsageManager,
    private val wifiEntity: WifiEntity,
) {
    suspend operator fun invoke() {
        val logger = M2SDKLogger.getLogger(DataUsageManager.LOG_TAG)
        logger.d(
            DataUsageManager.LOG_TAG,
            "onNewConnectedWifi New Wifi Record ${wifiEntity.id}"
        )

        manager.sdkPreferences.putValue(
            PreferenceKey.LAST_WIFI_CONNECTED_RECORD_ID,
            wifiEntity.id
        )

        val wifiSample =
            manager.buildWifiSample(
                recordId = wifiEntity.id,
            )

        if (wifiSample == null) {
            manager.clearWifiSample()
            return
        }

        manager.forwardSample(wifiSample)
        manager.startInterval()
    }
}
