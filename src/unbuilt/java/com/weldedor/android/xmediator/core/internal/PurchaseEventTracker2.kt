/*
 * Records purchases and serves purchase reports through a ShowRunner repository. handlePurchase
 * builds a PurchaseRecord, sends it, and notifies the PurchaseNotifier only when the send
 * succeeds. The report methods log and return the repository's results unchanged. initialize, if
 * the unconverted-notification toggle is on, notifies each purchase that repository.retry()
 * returns.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.UUID

@Suppress("LongParameterList")
internal class PurchaseEventTracker2(
    private val repository: ShowRunner,
    private val notifier: PurchaseNotifier,
    private val sessionProvider: AppConfig,
    uuidGenerator: UuidGenerator,
    clock: SystemClock2,
) : CompositeEventSource {

    override suspend fun handlePurchase(event: PurchaseEvent) {
        XMediatorLogger.info(PurchaseLogTags.tag) { "Tracking purchase: $event" }

        // Use a random id when the event has none or transaction ids are disabled
        val transactionId = event.transactionId?.takeIf { XMediatorToggles.isPurchaseTransactionIdEnabled }
            ?: UUID.randomUUID().toString()
        // The session field comes from the AppConfig name, and the timestamp is wall-clock
        // milliseconds taken at tracking time.
        val purchase = PurchaseRecord(
            transactionId,
            sessionProvider.name,
            System.currentTimeMillis(),
            event.amount,
            event.currency,
            event.sku,
            event.name,
        )
        // A failed send leaves the purchase un-notified here; retry() in initialize can return it
        // for later notification.
        if (repository.sendEvent(purchase)) {
            notifier.notifyPurchase(purchase)
        }
        // The original event is routed whether or not the send succeeded, but only once the router
        // is initialized.
        if (AnalyticsEventRouter.isInitialized) {
            AnalyticsEventRouter.routePurchase(event)
        }
    }

    override suspend fun waitBetween(from: Long, to: Long) = run {
        XMediatorLogger.info(PurchaseLogTags.tag) { "Getting report from $from to $to" }
        repository.waitBetween(from, to)
    }

    override suspend fun fetchByKey(key: String) = run {
        XMediatorLogger.info(PurchaseLogTags.tag) { "Getting report for session $key" }
        repository.fetchByKey(key)
    }

    override suspend fun handleRequest() = run {
        XMediatorLogger.info(PurchaseLogTags.tag) { "Getting lifetime report" }
        repository.handleRequest()
    }

    override suspend fun initialize() {
        // With the toggle off, retry() is not called at all.
        if (XMediatorToggles.isPurchasesNotifyUnconvertedEnabled.not()) {
            XMediatorLogger.debug(PurchaseLogTags.tag) { "Unconverted purchases notification is disabled" }
            return
        }
        val unconverted = repository.retry()
        unconverted.forEach {
            XMediatorLogger.info(PurchaseLogTags.tag) { "Notifying previously unnotified purchase: $it" }
            notifier.notifyPurchase(it)
        }
    }
}
