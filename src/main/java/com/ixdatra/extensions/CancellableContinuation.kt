/*
 * Resumes a cancellable continuation only while it is still active, skipping completed or
 * cancelled ones.
 */
package com.ixdatra.extensions

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 在[CancellableContinuation.isActive]不为`false`时才执行[CancellableContinuation.resume].
 */
inline fun <T : Any> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) {
        resume(value)
    }
}
