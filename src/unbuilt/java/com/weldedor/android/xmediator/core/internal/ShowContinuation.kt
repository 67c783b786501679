// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ShowContinuation(val owner: ShowRunner, completion: ContinuationImpl)
    : ContinuationImpl(completion) {

    /**
     * Starts null and is left for show to fill; invokeSuspend never sets it.
     */
    var key: String? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    /**
     * Saves the resumed outcome, sets label's sign bit without losing its lower bits, and
     * re-enters show with null, 0.0 and this object.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.show(null, 0.0, this)
    }
}
