@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ProcessContinuation(
    private val owner: WaterfallLoader,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    // result passed to resume()
    var result: Any? = null
    // state machine label bits
    var labelBits: Int = 0

    // locals of the suspended call kept across suspension points
    var firstArg: Any? = null
    var secondArg: Any? = null
    var thirdArg: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Set the sign bit so the resumed call knows it is a resumption
        this.labelBits = this.labelBits or Int.MIN_VALUE

        // Re-enters loadInstance with this object as its continuation. Its return value, including
        // a suspension marker, is handed back unchanged.
        return owner.loadInstance(null, this)
    }
}
