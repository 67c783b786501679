/*
 * Holds the result, label and savedState of a suspended SdkInitializer2.onEarlyInitResult call,
 * and calls that method again with itself on resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class WlSuspendContinuation(
    private val owner: SdkInitializer2,
    completion: ContinuationImpl,
) : kotlin.coroutines.jvm.internal.ContinuationImpl(completion)
{
    var savedState: Any? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        // Passes null as the first argument and this continuation as the second.
        return owner.onEarlyInitResult(null, this)
    }

}
