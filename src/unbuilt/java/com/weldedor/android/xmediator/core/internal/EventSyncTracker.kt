/*
 * Holds back an ad's close callback until the ad type's required events have been seen or a 250 ms
 * timer runs out. Rewarded ads require Impression and EarnedReward; all other types require only
 * Impression. onCloseReceived stores the callback and then either closes at once or starts the
 * timer. completeClose cancels the timer, fires the stored callback at most once and clears the
 * received events. The state is plain mutable fields with no locking, and the timer path runs
 * completeClose on the default dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EventSyncTracker(
    private val adType: AdType,
    private val dispatchers: DispatcherProvider
) {

    private val logTag = Category("EVENT-SYNC")

    private val scope = CoroutineScope(dispatchers.ioDispatcher.value + SupervisorJob())
    private val requiredEvents: Set<EventType2> = if (adType == AdType.REWARDED) {
        setOf(
            EventType2.Impression,
            EventType2.EarnedReward
        )
    } else {
        setOf(EventType2.Impression)
    }

    private val receivedEvents = mutableSetOf<EventType2>()
    private var closeCallback: (() -> Unit)? = null
    private var pendingJob: Job? = null

    fun onCloseReceived(adDetails: InstanceState.AdDetails?, callback: () -> Unit) {
        // A second close that arrives while one is pending is ignored, so the first callback is
        // the one that runs.
        if (closeCallback != null) {
            return
        }
        closeCallback = callback
        if (requiredEvents.isEmpty() || receivedEvents.containsAll(requiredEvents)) {
            completeClose()
        } else {
            XMediatorLogger.warning(logTag) { describeCloseBeforeEvents(this, adDetails) }
            pendingJob?.cancel()
            // Example: a rewarded ad that reported only Impression logs a warning now and a second
            // warning 250 ms later, then closes anyway.
            pendingJob = scope.launch {
                delay(EVENT_RETRY_DELAY_MS)
                XMediatorLogger.warning(logTag) { describeCloseWithoutEvents(this@EventSyncTracker, adDetails) }
                withContext(dispatchers.defaultDispatcher.value) {
                    completeClose()
                }
            }
        }
    }

    /**
     * Public, so a caller can close early; cancelling the timer here stops the delayed path from
     * logging and closing again.
     */
    fun completeClose() {
        pendingJob?.cancel()
        pendingJob = null
        // closeCallback is cleared before the invoke, so a new close registered from inside the
        // callback is accepted and not ignored.
        val callback = closeCallback
        closeCallback = null
        callback?.invoke()
        receivedEvents.clear()
    }

    private companion object {
        const val EVENT_RETRY_DELAY_MS = 250L

        private fun describeCloseBeforeEvents(
            tracker: EventSyncTracker,
            adDetails: InstanceState.AdDetails?
        ): String = buildString {
            append("(")
            append(tracker.adType.value)
            append(") Close received before required events ")
            append(
                if (adDetails != null) {
                    "- Mediation: ${adDetails.mediation.name} - Ad network: ${adDetails.adNetwork} - Instance id : ${adDetails.instance.id}"
                } else {
                    ""
                }
            )
        }

        private fun describeCloseWithoutEvents(
            tracker: EventSyncTracker,
            adDetails: InstanceState.AdDetails?
        ): String = buildString {
            append("(")
            append(tracker.adType.value)
            append(") Close is emitted without all required events ")
            append(
                if (adDetails != null) {
                    "- Mediation: ${adDetails.mediation.name} - Ad network: ${adDetails.adNetwork} - Instance id : ${adDetails.instance.id}"
                } else {
                    ""
                }
            )
        }
    }
}
