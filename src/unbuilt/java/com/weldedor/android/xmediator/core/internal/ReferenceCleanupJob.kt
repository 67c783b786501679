/*
 * Drains a GarbageCollectionTracker's reference queue: each reference the queue yields is removed
 * from records, and a matching instance goes to onRemoved.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible

internal class ReferenceCleanupJob(private val owner: GarbageCollectionTracker) {
    suspend fun run(scope: CoroutineScope) {
        try {
            while (scope.isActive) {
                // remove() blocks, and runInterruptible lets cancelling the coroutine interrupt
                // that wait.
                val ref = runInterruptible { owner.referenceQueue.remove() }
                val instance = owner.records.remove(ref)
                if (instance != null) {
                    // runCatching keeps a failing callback from ending the loop.
                    runCatching { owner.onRemoved(instance) }
                }
            }
        } catch (e: InterruptedException) {
            // interrupted while waiting on the reference queue: the job ends
        }
    }
}
