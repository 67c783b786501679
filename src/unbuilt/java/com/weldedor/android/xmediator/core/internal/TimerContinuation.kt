// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

class TimerContinuation(val owner: TimerRunner, completion: ContinuationImpl)
    : ContinuationImpl(completion) {

    /**
     * Starts at 0 and is left for awaitTick to set; invokeSuspend never writes it.
     */
    var timestamp: Long = 0L
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    /**
     * Stores the resumed outcome, sets label's sign bit keeping its lower bits, and re-enters
     * through the static TimerRunner.awaitTick with owner and this object.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return TimerRunner.awaitTick(owner, this)
    }
}
