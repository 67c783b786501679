/*
 * Loads what a native ad needs for one placement. It fetches the config result with empty custom
 * properties, passes any error straight through, and on success builds a notifier from the result.
 * The notifier gets the time elapsed since the call began and a request timestamp, and has its
 * settings refreshed. It is then wrapped with the logger and result in NativeAdDependencies. The
 * stopwatch is a field, so each call restarts it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.native_.NativeAdDependencies
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger

class NativeAdLoader(
    private val logger: AdTypeLogger,
    private val factory: AdNotifierProvider,
    private val client: ConfigRepository,
) {
    private val clock: Stopwatch = Stopwatch()

    suspend fun loadNativeAd(placement: String): Either<*, *> {
        // Set before the fetch so the elapsed time also covers the network call.
        clock.startTime = clock.timeProvider.now()
        return when (val response = client.fetchResult(AdRequest(placement = placement, properties = CustomProperties()))) {
            is Either.Error -> error(response.error)
            is Either.Success -> {
                val result = response.value
                val notifier = factory.create(
                    result = result,
                    bidding = null,
                )
                notifier.apply {
                    sequence = this@NativeAdLoader.clock.elapsed()
                    requestTime = notifier.clock.now()
                }
                notifier.settings.refresh()
                success(
                    NativeAdDependencies(
                        logger = logger,
                        result = result,
                        notifier = notifier,
                    ),
                )
            }
        }
    }
}
