package com.drabenex.xmediator.core.utils

/**
 * A continuation the adapters resume from their networks' callbacks (wrapCallback hands them a
 * SafeResumer): resuming one that is no longer active does nothing. Written from its callers.
 */
interface SafeContinuation<T> {
    fun resume(value: T)
    fun resumeWithException(exception: Throwable)
}
