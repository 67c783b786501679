package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.EventListener2

/**
 * Tracks purchase, ad opportunity and app events.
 * Each event is reported to [HealthCheck] and then forwarded to [tracker].
 *
 * @property tracker An instance of [EventListener2] responsible for processing the tracked events.
 */
class EventTracker internal constructor(private val tracker: EventListener2) {

    fun track(purchaseEvent: PurchaseEvent) {
        // HealthCheck records the event before forwarding it, so the record exists even if onEvent
        // throws. All three overloads tag SdkInterface.Simplified.
        HealthCheck.purchaseTracked(SdkInterface.Simplified, purchaseEvent)
        tracker.onEvent(purchaseEvent)
    }

    fun track(adOpportunityEvent: AdOpportunityEvent) {
        HealthCheck.adOpportunityTracked(SdkInterface.Simplified, adOpportunityEvent)
        tracker.onEvent(adOpportunityEvent)
    }

    fun track(appEvent: AppEvent) {
        HealthCheck.eventTracked(SdkInterface.Simplified, appEvent)
        tracker.onEvent(appEvent)
    }
}
