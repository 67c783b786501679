/*
 * Builds a waterfall through the dispatcher's config, then asks its instances for the next result.
 * Only that search is timed, and the duration is recorded under the placement id. Error results
 * become AdError2.HttpFailure wrapping the original error, while successes pass through unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success

internal class TimedRequestLambda(
    private val service: AdDispatcher,
    private val request: ProxyMarker,
    private val params: Map<String, Any>,
    private val config: AdRequest2,
    private val context: AdCallback2,
) {
    suspend operator fun invoke(): Either<AdError2, Any> {
        val instances =
            service.config.load(
                request = config,
                callback = context,
                user = request,
                customProperties = service.customProperties,
                networks = params,
            )
        // startTime is taken after config.load returns, so the load itself is excluded from the
        // recorded duration.
        val startTime = service.metrics.now()
        return service.instances.findNext(waterfall = instances)
            .also { service.tracker.record(request = service.placementId, duration = service.metrics.now() - startTime) }
            .let { either ->
                when (either) {
                    is Either.Error -> error(AdError2.HttpFailure(either.error))
                    is Either.Success -> success(either.value)
                }
            }
    }
}
