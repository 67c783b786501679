// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ChainContinuation(val owner: ImpressionMetricsCalculator, completion: ContinuationImpl)
    : ContinuationImpl(completion) {

    /**
     * Both start null and are left for fetchMetrics to fill; invokeSuspend never touches them.
     */
    var firstState: Any? = null
    var secondState: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    /**
     * Saves the resumed outcome, sets label's sign bit without losing its lower bits, and calls
     * fetchMetrics again with two null arguments and this object.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.fetchMetrics(null, null, this)
    }
}
