/*
 * Chains two calls on the given AuctionRunner for one request: loadAdapter, then requestBid on the
 * adapter it returns.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import kotlin.time.Duration

/**
 * Falls back to an invalid-classname error result when either step produces nothing.
 */
internal class AdapterLoadTask(
    private val loader: AuctionRunner,
    private val request: NetworkInitRequest,
) {

    suspend fun run(): ServerBidResult {
        // The labelled return@run null leaves only this block and not run(). A null from either
        // call therefore reaches the elvis below instead of ending the function without a result.
        return kotlin.run {
            loader.requestBid(
                loader.loadAdapter(
                    request
                )
                ?: return@run null
            ) ?: return@run null
        } ?: ServerBidResult(
            ServerBidConfiguration(
                request.network,
                request.settings,
            ),
            AdapterLoadError.InvalidClassname.toInstanceError().error(),
            Duration.e(),
        )
    }
}
