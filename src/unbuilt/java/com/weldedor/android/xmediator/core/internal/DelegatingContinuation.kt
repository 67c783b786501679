/*
 * Continuation used by SessionStatsTracker.fetchAd: when resumed it stores the result, marks label
 * and calls fetchAd again with itself, holding result, label and savedValue between calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class DelegatingContinuation(
    private val owner: SessionStatsTracker,
    completion: Continuation<Any?>?
): ContinuationImpl(completion) {

    var result: Result<Any?>? = null
    var label: Int = 0
    var savedValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit leaves the lower bits of label unchanged.
        label = label or Int.MIN_VALUE
        return owner.fetchAd(null, this)
    }

}
