/*
 * Buffers health-check events that arrive before a real collector is available, then forwards them
 * to one later. Each interface method turns its call into a closure that captures the arguments.
 * Given a target collector, that closure invokes the same-named method on it through a companion
 * helper. Closures sit in a concurrent FIFO queue, so several threads can record calls without
 * locking, and the calls are replayed in the order they were enqueued. Callers record events, call
 * replayTo with the destination, and call clear to drop the buffer; replaying does not empty the
 * queue by itself.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.internal.NetworkPartner
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A [HealthCheckCollector] that buffers events so they can later be
 * forwarded to another [HealthCheckCollector] via [replayTo].
 */
internal class PendingHealthCheckCollector : HealthCheckCollector {

    /**
     * Each entry is a deferred call waiting for its destination collector. FIFO order preserves
     * the event sequence: for example, initStarted, then adCreated, then loadRequested is replayed
     * in exactly that order.
     */
    private val pendingCalls = ConcurrentLinkedQueue<(HealthCheckCollector) -> Unit>()

    override fun initStarted(sdkInterface: SdkInterface, initSettings: InitSettings, appKey: String?) {
        // The lambda parameter named logger is the target collector that replayTo passes in later,
        // not a logging object. appKey stays nullable and is forwarded as received.
        pendingCalls.add { logger -> replayInitStarted(sdkInterface, initSettings, appKey, logger) }
    }

    override fun initCompleted(sdkInterface: SdkInterface, partners: List<NetworkPartner>) {
        pendingCalls.add { logger -> replayInitCompleted(sdkInterface, partners, logger) }
    }

    override fun initFailed(sdkInterface: SdkInterface) {
        pendingCalls.add { logger -> replayInitFailed(sdkInterface, logger) }
    }

    override fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean) {
        pendingCalls.add { logger -> replayInitializedChecked(sdkInterface, result, logger) }
    }

    override fun adapterAlreadyInitialized(sdkInterface: SdkInterface, name: String) {
        pendingCalls.add { logger -> replayAdapterAlreadyInitialized(sdkInterface, name, logger) }
    }

    override fun userPropertiesChanged(sdkInterface: SdkInterface, userProperties: UserProperties) {
        pendingCalls.add { logger -> replayUserPropertiesChanged(sdkInterface, userProperties, logger) }
    }

    override fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType) {
        pendingCalls.add { logger -> replayAdCreated(sdkInterface, placementId, adType, logger) }
    }

    override fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType) {
        pendingCalls.add { logger -> replayLoadRequested(sdkInterface, placementId, adType, logger) }
    }

    override fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, result: Boolean) {
        // Both the nullable placementId and the result are captured now, so the replayed check
        // reports the result observed at call time rather than a fresh check.
        pendingCalls.add { logger -> replayIsReadyChecked(sdkInterface, placementId, adType, result, logger) }
    }

    override fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adSpace: String?) {
        pendingCalls.add { logger -> replayAdShown(sdkInterface, placementId, adType, adSpace, logger) }
    }

    override fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType) {
        pendingCalls.add { logger -> replayAdClosed(sdkInterface, placementId, adType, logger) }
    }

    override fun eventTracked(sdkInterface: SdkInterface, appEvent: AppEvent) {
        pendingCalls.add { logger -> replayEventTracked(sdkInterface, appEvent, logger) }
    }

    override fun purchaseTracked(sdkInterface: SdkInterface, purchaseEvent: PurchaseEvent) {
        pendingCalls.add { logger -> replayPurchaseTracked(sdkInterface, purchaseEvent, logger) }
    }

    override fun adOpportunityTracked(sdkInterface: SdkInterface, adOpportunityEvent: AdOpportunityEvent) {
        pendingCalls.add { logger -> replayAdOpportunityTracked(sdkInterface, adOpportunityEvent, logger) }
    }

    override fun isAdSpaceCappedChecked(
        sdkInterface: SdkInterface,
        adSpace: String,
        adType: AdType,
        result: Boolean,
    ) {
        // All overrides follow the same pattern: they only record the call, never invoke any
        // collector immediately, and return without waiting.
        pendingCalls.add { logger -> replayAdSpaceCappedChecked(sdkInterface, adSpace, adType, result, logger) }
    }

    /** Clear any buffered events without forwarding them. */
    fun clear() {
        // Discards every queued closure; after this, replayTo forwards only events recorded later.
        pendingCalls.clear()
    }

    /** Replay all buffered events to the given [collector]. */
    fun replayTo(collector: HealthCheckCollector) {
        // The message reports the queue size at this moment, e.g. "Flushing 3 pending events"
        // after three recorded calls. ConcurrentLinkedQueue computes size by traversal, so under
        // concurrent additions the count may differ from what forEach then delivers.
        XMediatorLogger.debug(Category.healthCheck) { describePending(this) }
        // Iteration is weakly consistent: it runs each closure in insertion order and may or may
        // not include events added while it runs. It leaves entries in the queue, so calling
        // replayTo twice without clear forwards the same events twice. If a target method throws,
        // the exception escapes and the remaining events are not forwarded in that pass.
        pendingCalls.forEach { it(collector) }
    }

    private companion object {
        /**
         * Reads the queue of the instance passed in; replayTo passes itself, since companion
         * members have no implicit instance.
         */
        private fun describePending(pendingLogger: PendingHealthCheckCollector): String =
            "Flushing ${pendingLogger.pendingCalls.size} pending events"

        /**
         * Each replay helper is a one-line forwarder to the matching method on logger, the
         * destination collector. It passes the captured arguments unchanged and in the same order.
         */
        fun replayInitStarted(
            sdkInterface: SdkInterface,
            initSettings: InitSettings,
            appKey: String?,
            logger: HealthCheckCollector,
        ) {
            logger.initStarted(sdkInterface, initSettings, appKey)
        }

        fun replayInitCompleted(
            sdkInterface: SdkInterface,
            partners: List<NetworkPartner>,
            logger: HealthCheckCollector,
        ) {
            logger.initCompleted(sdkInterface, partners)
        }

        fun replayInitFailed(sdkInterface: SdkInterface, logger: HealthCheckCollector) {
            logger.initFailed(sdkInterface)
        }

        fun replayInitializedChecked(sdkInterface: SdkInterface, result: Boolean, logger: HealthCheckCollector) {
            logger.isInitializedChecked(sdkInterface, result)
        }

        fun replayAdapterAlreadyInitialized(
            sdkInterface: SdkInterface,
            name: String,
            logger: HealthCheckCollector,
        ) {
            logger.adapterAlreadyInitialized(sdkInterface, name)
        }

        /**
         * The parameter is named properties here but receives the userProperties value captured by
         * userPropertiesChanged.
         */
        fun replayUserPropertiesChanged(
            sdkInterface: SdkInterface,
            properties: UserProperties,
            logger: HealthCheckCollector,
        ) {
            logger.userPropertiesChanged(sdkInterface, properties)
        }

        fun replayAdCreated(
            sdkInterface: SdkInterface,
            placementId: String,
            adType: AdType,
            logger: HealthCheckCollector,
        ) {
            logger.adCreated(sdkInterface, placementId, adType)
        }

        fun replayLoadRequested(
            sdkInterface: SdkInterface,
            placementId: String,
            adType: AdType,
            logger: HealthCheckCollector,
        ) {
            logger.loadRequested(sdkInterface, placementId, adType)
        }

        /**
         * placementId may be null here and is forwarded as null; the adShown and adClosed helpers
         * handle nullable placement IDs the same way.
         */
        fun replayIsReadyChecked(
            sdkInterface: SdkInterface,
            placementId: String?,
            adType: AdType,
            result: Boolean,
            logger: HealthCheckCollector,
        ) {
            logger.isReadyChecked(sdkInterface, placementId, adType, result)
        }

        fun replayAdShown(
            sdkInterface: SdkInterface,
            placementId: String?,
            adType: AdType,
            adSpace: String?,
            logger: HealthCheckCollector,
        ) {
            logger.adShown(sdkInterface, placementId, adType, adSpace)
        }

        fun replayAdClosed(
            sdkInterface: SdkInterface,
            placementId: String?,
            adType: AdType,
            logger: HealthCheckCollector,
        ) {
            logger.adClosed(sdkInterface, placementId, adType)
        }

        fun replayEventTracked(sdkInterface: SdkInterface, appEvent: AppEvent, logger: HealthCheckCollector) {
            logger.eventTracked(sdkInterface, appEvent)
        }

        fun replayPurchaseTracked(
            sdkInterface: SdkInterface,
            purchaseEvent: PurchaseEvent,
            logger: HealthCheckCollector,
        ) {
            logger.purchaseTracked(sdkInterface, purchaseEvent)
        }

        fun replayAdOpportunityTracked(
            sdkInterface: SdkInterface,
            adOpportunityEvent: AdOpportunityEvent,
            logger: HealthCheckCollector,
        ) {
            logger.adOpportunityTracked(sdkInterface, adOpportunityEvent)
        }

        fun replayAdSpaceCappedChecked(
            sdkInterface: SdkInterface,
            adSpace: String,
            adType: AdType,
            result: Boolean,
            logger: HealthCheckCollector,
        ) {
            logger.isAdSpaceCappedChecked(sdkInterface, adSpace, adType, result)
        }
    }
}
