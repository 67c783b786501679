/*
 * Purchase tracker whose queries return empty reports and which never records a purchase. It only
 * logs an error when purchase segmentation is enabled.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseEventTracker : CompositeEventSource {



    /**
     * The time range is ignored. The result always holds an empty list.
     */
    override suspend fun waitBetween(
        startTimeMs: Long,
        endTimeMs: Long
    ): PurchasesStatsReport {
        return PurchasesStatsReport(emptyList())
    }


    /**
     * The key is ignored and an empty report is returned.
     */
    override suspend fun fetchByKey(key: String): PurchasesStatsReport {
        return PurchasesStatsReport(emptyList())
    }

    override suspend fun fetchByRequest(): PurchasesStatsReport {
        return PurchasesStatsReport(emptyList())
    }

    override suspend fun handlePurchase(event: PurchaseEvent) {
        // With segmentation disabled the purchase is dropped silently. With it enabled, the
        // purchase is only logged as not tracked.
        if (!XMediatorToggles.isPurchasesSegmentationEnabled) return
        XMediatorLogger.error(PurchaseLogTags) { purchaseNotTrackedMessage(event) }
    }

    /**
     * Does nothing, so calling it does not change what the other methods return.
     */
    override suspend fun initialize() {
    }

    private companion object {
        fun purchaseNotTrackedMessage(event: PurchaseEvent) =
            "Service not initialized, purchase not tracked: $event"
    }
}
