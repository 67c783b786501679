// ContinuationImpl is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation frame for WaterfallLoader.deliverAd, holding its saved locals, the resume result
 * and the label.
 */
@Suppress("PropertyName")
internal class LoadableContinuation(
    private val owner: WaterfallLoader,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var `L$0`: Any? = null
    var `L$1`: Loadable? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORs in the sign bit while keeping the low bits, so label 2 becomes Int.MIN_VALUE + 2,
        // then re-enters deliverAd with this frame and a null first argument.
        this.label = this.label or Int.MIN_VALUE
        return owner.deliverAd(null, this)
    }
}
