// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PreferencesReadContinuation(val owner: SessionStore, completion: ContinuationImpl)
    : ContinuationImpl(completion) {

    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    /**
     * Stores the resumed result, sets label's sign bit while keeping its lower bits, and re-enters
     * loadLastActivity with this object, which carries no other state.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.loadLastActivity(this)
    }
}
