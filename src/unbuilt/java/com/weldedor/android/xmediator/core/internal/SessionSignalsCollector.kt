/*
 * Gathers one placement's session signals into a map from the owner's store, its optional
 * counterOwner and three CPM loaders. Each signal is added only when its source yields a value, so
 * the map may be partial. Counter calls that throw are logged as a warning plus a debug stack
 * trace and skipped, not rethrown. The three loaders run one after another through withContext on
 * the owner scope's context. The session id is written on every call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.Locale
import kotlinx.coroutines.withContext

class SessionSignalsCollector(
    private val owner: SessionSignalsOwner,
    private val placementId: String,
) {
    suspend fun collect(): Map<String, Any> {
        val signals = mutableMapOf<String, Any>()

        // The prefix is empty, so the keys are plain cpm_last and impression_count.
        val prefix = ""

        // A copy of the stored CPMs is read, so cpms [0.5, 1.2] give cpm_last 1.2 and
        // impression_count 2; an absent or empty list adds neither key.
        val cpmList = owner.store.cpms[placementId]?.toList().orEmpty()
        if (cpmList.isNotEmpty()) {
            signals["${prefix}cpm_last"] = cpmList.last()
            signals["${prefix}impression_count"] = cpmList.size
        }

        try {
            owner.counterOwner?.loadCounters(placementId)?.let { signals.putAll(it) }
        } catch (error: Throwable) {
            XMediatorLogger.warning(Category.default) { error.toString() }
            XMediatorLogger.debug(Category.default) { error.stackTraceToString() }
        }

        // Only the first recorded duration is used, under a key built by KeyFormatter.
        owner.store.durations[placementId]?.firstOrNull()?.let { firstDuration ->
            signals[KeyFormatter.format(Locale.US, "ROUND_TRIP_LATENCY", Locale.US)] = firstDuration
        }

        // withContext suspends until the loader returns, and a null result leaves the key out.
        withContext(owner.scope.coroutineContext) {
            loadSessionCpms(owner, placementId)
        }?.let {
            signals["session_cpms"] = it
        }

        withContext(owner.scope.coroutineContext) {
            loadPreviousSessionCpms(owner, placementId)
        }?.let {
            signals["previous_session_cpms"] = it
        }

        withContext(owner.scope.coroutineContext) {
            loadLastFourCpms(owner, placementId)
        }?.let {
            signals["last_four_cpms"] = it
        }

        try {
            owner.counterOwner?.timeSinceLastAd(placementId)?.let {
                signals["time_since_last_ad"] = it
            }
        } catch (error: Throwable) {
            XMediatorLogger.warning(Category.default) { error.toString() }
            XMediatorLogger.debug(Category.default) { error.stackTraceToString() }
        }

        // The count is read once via get() at collection time.
        owner.store.requestCounts[placementId]?.let {
            signals["request_count"] = it.get()
        }

        signals[KeyFormatter.format(Locale.US, "SESSION_ID", Locale.US)] = owner.store.sessionTracker.session.id

        return signals
    }
}
