/*
 * Continuation for NativeCrashReporterImpl.readReportedTimestamps that reaches the library's
 * internal ContinuationImpl under the suppressions. On resume it stores the result, sets the top
 * bit of label, and calls that method again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendResumeContinuation(
    private val owner: NativeCrashReporterImpl,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return with(owner) {
            readReportedTimestamps(this@SuspendResumeContinuation)
        }
    }
}
