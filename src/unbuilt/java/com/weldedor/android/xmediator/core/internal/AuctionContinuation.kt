// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

class AuctionContinuation(val owner: AuctionRunner, completion: ContinuationImpl)
    : ContinuationImpl(completion) {

    var auction: ServerBidWrapper? = null
    var first: Any? = null
    var bidResult: NetworkInitRequest? = null
    var item: SystemClockTimeSource? = null
    var startTime: Long = 0L
    /**
     * Starts as success(null) until a resumption overwrites it.
     */
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    /**
     * Records the resumed outcome, sets label's sign bit while keeping its lower bits, and
     * re-enters runAuction with a null first argument and this continuation, returning whatever
     * that call returns.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.runAuction(null, this)
    }
}
