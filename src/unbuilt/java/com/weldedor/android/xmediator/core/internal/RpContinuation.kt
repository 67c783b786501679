package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

class RpContinuation(
    val owner: AdSourceRepositoryImpl,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var state: AdSourceRequest? = null
    var firstArg: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks this call as a resumption of the suspended load
        this.label = this.label or Int.MIN_VALUE
        // Arguments are passed as null; on resumption the fields of this continuation carry the
        // call's state.
        return owner.load(null, null, this)
    }
}
