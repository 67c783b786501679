/*
 * Continuation for AdapterLoader.loadAdapter that holds three saved arguments, the last result and
 * a label. On resume it sets label's top bit and calls loadAdapter again with a null first
 * argument and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendStateMachine(
    private val owner: AdapterLoader,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var firstArg: Any? = null
    var secondArg: Any? = null
    var thirdArg: Any? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.loadAdapter(null, this)
    }
}
