// ContinuationImpl is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation frame for AdRepositoryFillerServiceDefault.replayPending, holding saved locals
 * including an iterator and an int, plus the result and the label.
 */
@Suppress("PropertyName")
internal class StateMachineContinuation(
    private val owner: AdRepositoryFillerServiceDefault,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var `L$0`: Any? = null
    var `L$1`: Iterator<*>? = null
    var `L$2`: Any? = null
    var `L$3`: Any? = null
    var `I$0`: Int = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Keeps the low bits and sets the sign bit, so label 1 becomes Int.MIN_VALUE + 1, then
        // resumes replayPending with this frame.
        this.label = this.label or Int.MIN_VALUE
        return owner.replayPending(this)
    }
}
