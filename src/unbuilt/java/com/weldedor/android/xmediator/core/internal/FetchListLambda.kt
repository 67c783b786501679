/*
 * Runs NetworkCpmLambda for the given key on the counter's own dispatcher. It returns null when
 * the source has no counter, or when anything throws after logging the message and stack trace.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

internal class FetchListLambda(
    private val source: CounterSource,
    private val key: String,
){
    suspend operator fun invoke(): List<Any>? {
        return try {
            val counter = source.counter
                ?: return null
            return withContext(counter.dispatcher) {
                NetworkCpmLambda(source = counter, key = key).invoke()
            }
        } catch (e: Throwable) {
            XMediatorLogger.warning { e.message.orEmpty() }
            XMediatorLogger.debug { e.stackTraceToString() }
            null
        }
    }
}
