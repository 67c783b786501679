// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResultContinuation2(val owner: NativeAdLoader, completion: ContinuationImpl)
    : ContinuationImpl(completion) {

    /**
     * Starts null and is left for loadNativeAd to fill; invokeSuspend never touches it.
     */
    var first: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    /**
     * Stores the resumed outcome, sets label's sign bit keeping its lower bits, and calls
     * loadNativeAd again with a null first argument and this object.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.loadNativeAd(null, this)
    }
}
