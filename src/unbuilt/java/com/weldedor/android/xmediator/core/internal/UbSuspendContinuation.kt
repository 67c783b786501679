/*
 * Holds the result and label of a suspended TestDeviceStorage.load call and calls load again with
 * itself when resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class UbSuspendContinuation(
    private val owner: TestDeviceStorage,
    completion: ContinuationImpl,
) : kotlin.coroutines.jvm.internal.ContinuationImpl(completion)
{
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the top bit of label before load runs again.
        this.label = this.label or Int.MIN_VALUE
        return owner.load(this)
    }

}
