/*
 * Passes each DataSource call straight to the wrapped delegate and keeps any thrown failure from
 * reaching the caller. Each method runs the delegate call inside runCatching. On failure it logs
 * the throwable's string form as a warning and its full stack trace at debug level. It then
 * substitutes a fallback: 0 for the count, an empty list for list results, null for nullable
 * results and nothing for the Unit writes. The wrapper keeps no state between calls.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Wraps a [DataSource] so that any failure is logged and a fallback value is returned instead. */
class ResilientDataSource(@JvmField val delegate: DataSource) : DataSource {
    /**
     * Arguments keep the delegate's order (timeout before key here, key first in the list
     * fetches), and a failure returns 0, which callers cannot tell apart from a real count of
     * zero.
     */
    override suspend fun fetchCount(timeout: Long, key: String): Long =
        runCatching { delegate.fetchCount(timeout, key) }
            .onFailure { XMediatorLogger.warning { it.toString() }; XMediatorLogger.debug { it.stackTraceToString() } }
            .getOrElse { 0L }

    override suspend fun fetchItems(key: String, timeout: Long, limit: Int): List<WaterfallNetwork> =
        runCatching { delegate.fetchItems(key, timeout, limit) }
            .onFailure { XMediatorLogger.warning { it.toString() }; XMediatorLogger.debug { it.stackTraceToString() } }
            .getOrElse { emptyList() }

    override suspend fun fetchRecentItems(key: String, timeout: Long, limit: Int): List<WaterfallNetwork> =
        runCatching { delegate.fetchRecentItems(key, timeout, limit) }
            .onFailure { XMediatorLogger.warning { it.toString() }; XMediatorLogger.debug { it.stackTraceToString() } }
            .getOrElse { emptyList() }

    override suspend fun fetchItemsByKey(key: String, limit: Int): List<WaterfallNetwork> =
        runCatching { delegate.fetchItemsByKey(key, limit) }
            .onFailure { XMediatorLogger.warning { it.toString() }; XMediatorLogger.debug { it.stackTraceToString() } }
            .getOrElse { emptyList() }

    /**
     * getOrNull folds a failure and a genuine null from the delegate into the same null result.
     */
    override suspend fun pollStatus(key: String): Long? =
        runCatching {
            delegate.pollStatus(key)
        }.onFailure {
            XMediatorLogger.warning { it.toString() }
            XMediatorLogger.debug { it.stackTraceToString() }
        }.getOrNull()

    override suspend fun pollStatuses(key: String, timeout: Long): List<Float> =
        runCatching {
            delegate.pollStatuses(key, timeout)
        }.onFailure {
            XMediatorLogger.warning { it.toString() }
            XMediatorLogger.debug { it.stackTraceToString() }
        }.getOrDefault(emptyList())

    /**
     * As with pollStatus, a null result may mean either no measurement or a failed call.
     */
    override suspend fun measureLatency(): Long? =
        runCatching {
            delegate.measureLatency()
        }.onFailure {
            XMediatorLogger.warning { it.toString() }
            XMediatorLogger.debug { it.stackTraceToString() }
        }.getOrNull()

    /**
     * The write methods pass Category.default to the logger explicitly, unlike the fetches above,
     * and return normally after logging, so a failed write is dropped.
     */
    override suspend fun beginWithDelay(count: Int, backoffMillis: Long) {
        val category = Category.default
        runCatching {
            delegate.beginWithDelay(count, backoffMillis)
        }.onFailure {
            XMediatorLogger.warning(category) { it.toString() }
            XMediatorLogger.debug(category) { it.stackTraceToString() }
        }
    }

    override suspend fun recordValue(value: Int, timestamp: Long) {
        val category = Category.default
        runCatching {
            delegate.recordValue(value, timestamp)
        }.onFailure {
            XMediatorLogger.warning(category) { it.toString() }
            XMediatorLogger.debug(category) { it.stackTraceToString() }
        }
    }

    /**
     * A failed push is only logged, so the event goes no further from here.
     */
    override suspend fun pushEvent(event: Event) {
        val category = Category.default
        runCatching {
            delegate.pushEvent(event)
        }.onFailure {
            XMediatorLogger.warning(category) { it.toString() }
            XMediatorLogger.debug(category) { it.stackTraceToString() }
        }
    }
}
