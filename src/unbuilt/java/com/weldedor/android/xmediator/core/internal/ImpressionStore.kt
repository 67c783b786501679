/*
 * Stores ad records and timing settings through an injected store and answers aggregate queries by
 * passing them straight through. saveEvent keeps the latest TimingInfo, which later gates
 * saveAdRecord, and can trim stored entries by age and by count. saveAdRecord builds an Impression
 * stamped with the current wall-clock time and the config's name.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ImpressionStore(
    dao: ImpressionRepositoryImpl,
    clock: SystemClock2,
    config: AppConfig,
) : AdPersistence {
    private val dao: AdLoadStore = dao
    private val timeSource: NamedValue = config
    private var currentRecord: TimingInfo? = null

    override suspend fun saveAdRecord(
        adUnitId: String,
        placementId: String,
        type: AdType,
        latency: Float,
        requestId: String?,
    ) {
        // Native follows banner rules only when the shared-settings toggle is on; every other type
        // never applies.
        val applies = when (type) {
            AdType.BANNER -> true
            AdType.NATIVE -> XMediatorToggles.nativeSharesBannerImpressionDbSettings
            else -> false
        }
        // Nothing is written for an applying type while the last saved timing is enabled; before
        // any saveEvent, currentRecord is null and the record is written.
        val disabled = applies && currentRecord?.enabled == true
        if (disabled) return

        dao.loadByRequest(
            Impression(
                adUnitId = adUnitId,
                id = timeSource.name,
                formattedInfo = System.currentTimeMillis(),
                placementId = placementId,
                type = type,
                time = latency,
                revision = requestId,
            ),
        )
    }

    private suspend fun enforceLimit(adType: AdType, retryCount: Int) {
        val count = dao.loadByType(adType)
        // E.g. 12 stored with retryCount 10 passes index 2; at or below the limit nothing is
        // called.
        if (count > retryCount) {
            dao.loadByTypeAndIndex(type = adType, index = count - retryCount)
        }
    }

    override suspend fun oldestTimestamp(adTypes: Set<AdFilter>): Long = dao.oldestTimestamp(adTypes)

    override suspend fun countImpressions(adTypes: Set<AdFilter>): Int = dao.countImpressions(adTypes)

    override suspend fun averageLatency(adTypes: Set<AdFilter>): Double = dao.averageLatency(adTypes)

    override suspend fun maxLatency(adTypes: Set<AdFilter>): Double = dao.maxLatency(adTypes)

    override suspend fun saveEntry(adNetwork: String, latency: Long) {
        dao.saveEntry(adNetwork, latency)
    }

    override suspend fun saveEvent(timing: TimingInfo) {
        currentRecord = timing
        if (XMediatorToggles.isImpressionDbCleanupEnabled) {
            val timeToLive = timing.durationMillis.inWholeMilliseconds
            // E.g. a one-hour duration gives a cutoff 3,600,000 ms before now.
            val cutoffTime = System.currentTimeMillis() - timeToLive
            dao.loadByTimeout(cutoffTime)
        }

        // A null retryCount skips the count limit for both banner and native.
        timing.retryCount?.let { retry ->
            enforceLimit(AdType.BANNER, retry)
            if (XMediatorToggles.nativeSharesBannerImpressionDbSettings) {
                enforceLimit(AdType.NATIVE, retry)
            }
        }
    }

    override suspend fun totalRevenue(adTypes: Set<AdFilter>): Double = dao.totalRevenue(adTypes)
}
