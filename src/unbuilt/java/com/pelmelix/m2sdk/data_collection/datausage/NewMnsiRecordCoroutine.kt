/*
 * For a new mobile signal record, samples the mobile counters under that record's id and forwards
 * the sample. That closes the previous record's range and opens one for this record. When the
 * counters are unavailable, the mobile start is cleared instead.
 */
package com.pelmelix.m2sdk.data_collection.datausage

import com.pelmelix.m2sdk.business.models.MNSI
import com.pelmelix.m2sdk.logger.M2SDKLogger

class NewMnsiRecordCoroutine(
    private val manager: DataUsageManager,
    private val mnsi: MNSI,
) {
    suspend operator fun invoke() {
        val logger = M2SDKLogger.getLogger(DataUsageManager.LOG_TAG)
        logger.d(
            DataUsageManager.LOG_TAG,
            "onNewMNSI New MNSI Record ${mnsi.id}"
        )

        val mobileSample = manager.buildMobileSample(
            recordId = mnsi.id,
        )

        if (mobileSample == null) {
            manager.clearMobileSample()
            return
        }

        manager.forwardSample(mobileSample)
    }
}
