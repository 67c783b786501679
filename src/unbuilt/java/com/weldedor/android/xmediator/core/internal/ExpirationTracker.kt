/*
 * Turns ad expirations into tracking events, but only when an ad was blocked by ad quality. Any
 * other reason is just logged. onExpired returns at once and does the tracking work in a coroutine
 * on the IO dispatcher. That coroutine builds ad data from the request payload and the ad quality
 * storage. It then wraps that data with the ad quality service name and the block reason. The
 * event dispatcher turns the result into tracking data, and the action handler receives it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class ExpirationTracker(
    private val trackingRepository: ActionHandler2,
    private val analyticsTracker: EventDispatcher,
    private val adQualityProvider: WaterfallStorage,
    dispatcherProvider: DispatcherProvider,
) : ExpirationDispatcher {

    /**
     * The SupervisorJob keeps one failed tracking coroutine from cancelling the scope, so later
     * expirations can still launch their own tracking.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + dispatcherProvider.ioDispatcher + TrackingExceptionHandler(
            CoroutineExceptionHandler,
        ),
    )

    override fun onExpired(adRequest: AdRequest2, info: AdapterExpirationInfo) {
        XMediatorLogger.info(Category.expirationTracker) { "trackExpired for lifecycleId: ${adRequest.lifecycle.lifecycleId} - $info" }
        // Only expirations blocked by ad quality are tracked.
        when (val reason = info.reason) {
            is ExpirationReason.BlockedByAdQuality -> scope.launch {
                val adPayload = adRequest.payload
                val adLoader = AdLoader3(
                    adPayload,
                    adQualityProvider,
                )
                val eventInfo = TrackingEvent.AdQuality.AdQualityEventInfo(
                    network = AdQualityServiceProvider.name,
                    reason = reason.reason,
                    adData = adLoader.buildEventData(adRequest),
                )
                val trackingData = analyticsTracker.dispatch(null, EventSource.Plugin, eventInfo)
                trackingRepository.handle(trackingData)
            }

            else -> XMediatorLogger.info(Category.expirationTracker) { "Unknown expiration reason: $reason. Won't track event." }
        }
    }
}
