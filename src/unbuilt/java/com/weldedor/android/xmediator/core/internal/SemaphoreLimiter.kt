/*
 * Serialises suspending blocks through a one-permit semaphore, logging each acquire, failure and
 * release under the caller's tag with the block's hash code.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.sync.Semaphore

// Runs blocks one at a time; a failing block is logged and not rethrown.
internal class SemaphoreLimiter : ScopedExecutor {

    /**
     * One permit: availablePermits reads 1 when idle and 0 while a block runs.
     */
    private val semaphore = Semaphore(1)


    override suspend fun execute(
        tag: String,
        block: suspend () -> Unit
    ) {
            InternalLogger.debug("$tag(semaphore)") { describeAcquire(block) }
            // Acquire stays outside try, so a wait cancelled here never releases a permit it did
            // not take.
            semaphore.acquire()
            try {
                block()
            } catch (t: Throwable) {
                InternalLogger.error("$tag(semaphore)") {
                    describeError(block, t)
                }
            } finally {
                // Logged before release, so this still reports 0 of 1 permits.
                InternalLogger.debug("$tag(semaphore)") {
                    describeRelease(block)
                }
                semaphore.release()
            }
        }

    private fun describeAcquire(block: suspend () -> Unit) =
        "acquire ${block.hashCode()} with ${semaphore.availablePermits} of 1 permits"

    private fun describeError(block: suspend () -> Unit, t: Throwable) =
        "error executing ${block.hashCode()}: ${t.message}"

    private fun describeRelease(block: suspend () -> Unit) =
        "release ${block.hashCode()} with ${semaphore.availablePermits} of 1 permits"


}
