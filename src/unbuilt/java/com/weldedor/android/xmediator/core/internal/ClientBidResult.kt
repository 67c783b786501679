/*
 * Pairs a bid slot's configuration with its outcome, either an instance error or bid data, and how
 * long the bid took.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import kotlin.time.Duration

internal data class ClientBidResult(
    val configuration: BidSlotInfo,
    val value: Either<InstanceError, BidData>,
    val latency: Duration,
)
