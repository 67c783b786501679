/*
 * Hand-built continuation for AdapterLoader.handle: on resumption it stores the result payload,
 * flags the label, and re-enters handle with itself; the file-level suppression is what allows
 * subclassing the stdlib-internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation(
    val owner: AdapterLoader,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var savedState: Any? = null
    var label = 0
    var result: Any? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Marks the call as a resumption of the suspended state
        label = label or Int.MIN_VALUE
        return owner.handle(this)
    }
}
