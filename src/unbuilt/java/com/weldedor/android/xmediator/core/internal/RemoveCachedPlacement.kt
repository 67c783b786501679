/*
 * Removes the stored handle from the bus's listeners first, then invokes the stored job.
 */
package com.weldedor.android.xmediator.core.internal

internal class RemoveCachedPlacement(
    private val eventBus: RetryGate,
    private val fetchHandle: DelayedJob,
    private val fetchJob: InitTaskLambda,
) {
    suspend operator fun invoke() {
        eventBus.listeners.remove(fetchHandle)
        fetchJob()
    }
}
