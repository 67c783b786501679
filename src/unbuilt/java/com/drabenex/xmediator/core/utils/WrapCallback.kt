/*
 * Turns callback-style APIs into suspend functions. The block gets a SafeResumer around a
 * cancellable continuation and is expected to resume it. If the block throws instead, the
 * exception becomes the coroutine's failure.
 */
package com.drabenex.xmediator.core.utils

import com.weldedor.android.xmediator.core.internal.SafeResumer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException

@Deprecated("Use wrapCallback(block) instead")
internal suspend fun <T> wrapCallback(
    context: CoroutineContext,
    block: (SafeResumer) -> Unit,
): T = wrapCallback(block)

internal suspend fun <T> wrapCallback(
    block: (SafeResumer) -> Unit,
): T = suspendCancellableCoroutine { continuation ->
    runBlock(block, continuation)
}

// Resumes the continuation with the thrown error if the block fails before resuming it
private fun <T> runBlock(block: (SafeResumer) -> Unit, continuation: CancellableContinuation<T>) {
    try {
        block(SafeResumer(continuation))
    } catch (error: Throwable) {
        // This is skipped when the block has already resumed or the coroutine was cancelled,
        // because resuming a continuation twice throws.
        if (continuation.isActive) {
            safeCall {
                continuation.resumeWithException(error)
            }
        }
    }
}
