/*
 * Resumes WaterfallLoader.resolveWaterfall as a continuation: invokeSuspend saves the result, ORs
 * label's top bit on, and calls resolveWaterfall again with itself, returning its result.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContinuationWrapper(
    private val delegate: WaterfallLoader,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null
    var session: AdSession? = null

    override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value
        label = label or Integer.MIN_VALUE
        return delegate.resolveWaterfall(this)
    }
}
