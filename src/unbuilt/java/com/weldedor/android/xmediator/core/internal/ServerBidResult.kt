/*
 * Pairs a server bid configuration with its outcome, either an InstanceError or a ServerBid, and
 * the measured latency.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import kotlin.time.Duration

@ConsistentCopyVisibility
internal data class ServerBidResult(
    val configuration: ServerBidConfiguration,
    val value: Either<InstanceError, ServerBid>,
    val latency: Duration
)
