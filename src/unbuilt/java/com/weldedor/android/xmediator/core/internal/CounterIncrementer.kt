/*
 * Stores the source's measured duration plus one in the owner's counter. A null measurement
 * becomes -1, so the counter is set to 0.
 */
package com.weldedor.android.xmediator.core.internal

internal class CounterIncrementer(
    private val owner: CounterOwner,
) {
    suspend fun increment() {
        val index = owner.source.measureDuration() ?: NO_COUNTER

        owner.counter.set(index + 1)
    }

    companion object {
        const val NO_COUNTER = -1L
    }
}
