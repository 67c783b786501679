/*
 * Keeps recent log entries in memory, each stamped with the clock's time; capacity sizes the list,
 * and entries keep the message as an unevaluated lambda.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.Clock
import com.weldedor.android.xmediator.core.internal.SystemClock2

internal class CacheLogger(capacity: Int = 50, private val timeProvider: Clock = SystemClock2()) {

    val cache = LruList<CachedLog>(capacity)

    /** The cached logs, oldest first, without draining them. */
    fun getCache(): List<CachedLog> = cache.toList()

    /**
     * The snapshot is taken before clearing so the caller gets the drained entries.
     */
    fun clear(): List<CachedLog> {
        val copy = cache.toList()
        cache.clear()
        return copy
    }

    /**
     * The lambda is stored, not called, so building the string waits until a reader invokes it.
     */
    fun log(category: Category, level: Level, message: () -> String) {
        cache.add(CachedLog(timeProvider.now(), category, level, message))
    }
}
