/*
 * Collects events into a pending set and posts them as an EventBatch through EventApi on a
 * background scope. add sends at once when an event is immediate or the pending count reaches a
 * multiple of batchSize. Otherwise it arms a single delayed job that flushes after sleepMillis.
 * flush swaps out the pending set and builds a batch from it. If the HTTP post fails, flush puts
 * the events back and re-arms the timer, so they go out with a later flush.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class EventBatcher(
    private val config: BatchConfig,
    private val api: EventApi,
    private val batchFactory: BatchFactory,
    private val scopeProvider: CoroutineScopeProvider,
    private val dataStore: AdDataStore
) : EventSink {

    private val clock: Clock = SystemClockTimeSource()
    /**
     * The SupervisorJob keeps one failed send from cancelling the scope and the sends that follow.
     */
    private val scope = CoroutineScope(SupervisorJob() + scopeProvider.ioDispatcher.value)
    /**
     * The AtomicReference lets flush take the whole set and replace it with an empty one in one
     * step. As a set, it does not add an event that compares equal to one already pending.
     */
    private val pending = AtomicReference(ConcurrentSkipListSet<Event>())
    private var initJob: DelayedJob? = null

    override fun add(event: Event) {
        XMediatorLogger.info(tag = LogTag) { appendingMessage(event) }
        pending.get().add(event)
        // For example, with batchSize 10, the 10th and 20th pending events trigger a flush, while
        // a count of 7 only schedules one.
        when (event.isImmediate || pending.get().size % config.batchSize == 0) {
            true -> {
                XMediatorLogger.info(tag = LogTag) { conditionMetMessage() }
                flush()
            }

            false -> scheduleFlush()
        }
    }

    private fun scheduleFlush() {
        // Only one timer runs at a time, so later adds do not push back a deadline that is already
        // set.
        if (initJob == null) {
            initJob = DelayedJob(scopeProvider.ioDispatcher.value)
            XMediatorLogger.info(tag = LogTag) { sleepingMessage() }
            initJob?.start(config.sleepMillis) {
                XMediatorLogger.info(tag = LogTag) { finishedSleepingMessage() }
                flush()
            }
        }
    }

    private fun flush() {
        // Clearing the timer first lets the next non-immediate add arm a fresh one.
        initJob?.cancel()
        initJob = null
        val batch = try {
            pending.getAndSet(ConcurrentSkipListSet()).toList()
                .takeIf { it.isNotEmpty() }
                ?.let {
                    EventBatch(
                        events = it,
                        uptimeMillis = clock.uptimeMillis(),
                        appDetails = batchFactory.appDetails,
                        aid = dataStore.getAd(),
                        settings = Res.resolve(SdkState.initSettings).first,
                        settingsDetail = Res.resolve(SdkState.initSettings).second,
                    )
                }
        } catch (e: Exception) {
            // If building the batch throws, the error is logged and nothing is sent.
            XMediatorLogger.error(tag = LogTag) { errorMessage(e) }
            null
        }

        batch?.let {
            scope.launch {
                XMediatorLogger.info(tag = LogTag) { sendingMessage(it) }
                handleRequest("xmediator/events") { api.post(it) }.onError { error ->
                    XMediatorLogger.info(tag = LogTag) { failedMessage(it, error) }
                    // The failed events go back into whichever set is now pending, and the armed
                    // timer retries them with the next flush.
                    pending.get().addAll(it.events)
                    scheduleFlush()
                }
            }
        }
    }

    // Events of the configured types are sent at once, unless banner-only mode is on and the ad is a banner.
    private val Event.isImmediate: Boolean
        get() = type in config.eventTypes && (!config.bannerOnly || when (payload) {
            is EventPayload.AdTypePayload -> payload.adType != AdType.BANNER
            is EventPayload.AdOpportunityPayload -> payload.adType != AdType.BANNER
            is EventPayload.EventRequest,
            is EventPayload.OtherPayload,
                -> true
        })

    companion object {
        private fun appendingMessage(event: Event) = "Appending event: ${event.type.name}, id = ${event.id}"
        private fun conditionMetMessage() = "Condition met, trying to send events"
        private fun finishedSleepingMessage() = "Finished sleeping, trying to send events"
        private fun EventBatcher.sleepingMessage() = "Sleeping for ${this.config.sleepMillis} millis"
        private fun sendingMessage(batch: EventBatch) = "Send ${batch.events.size} events: [${describe(batch.events)}]"
        private fun failedMessage(batch: EventBatch, error: HttpError) = "Batch of ${batch.events.size} events failed: $error"
        private fun errorMessage(e: Exception) = "Error sending batch: ${e.message}"
    }
}
