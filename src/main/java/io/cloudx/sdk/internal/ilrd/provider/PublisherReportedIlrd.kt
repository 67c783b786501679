/*
 * Turns revenue data that the host app passes to report into IlrdProviderEvent values and
 * publishes them on a hot shared flow. subscribe only sets a flag. report posts nothing and
 * returns false until that flag is set, and also once the coroutine scope is no longer active.
 * Otherwise it launches a coroutine that builds the event and emits it. unsubscribe clears the
 * flag and cancels the scope, after which report keeps returning false even if subscribe is called
 * again.
 */
package io.cloudx.sdk.internal.ilrd.provider

import androidx.annotation.VisibleForTesting
import io.cloudx.sdk.CloudXRevenueData
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.toSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Publisher-reported ILRD implementation.
 * 
 * Emits CloudXRevenueData as IlrdProviderEvent, normalizing it through the
 * ILRD pipeline.
 */
class PublisherReportedIlrd(
    private val scope: CoroutineScope = ThreadUtils.createIOScope("PublisherReportedIlrd"),
    private val timeProvider: TimeProviderService = TimeProviderService()
) : IlrdProvider {

    /**
     * There is no replay, so a collector that starts late misses earlier events. Up to 64 events
     * are buffered for slow collectors, and past that the oldest buffered event is dropped, so
     * emit never suspends. With no collector at all, an emitted event is simply lost.
     */
    private val _events = MutableSharedFlow<IlrdProviderEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * A read-only view, so collectors cannot emit into the provider's stream.
     */
    override val events: SharedFlow<IlrdProviderEvent> by lazy { _events.asSharedFlow() }
    
    override val platform = IlrdProvider.Platform.PublisherReported

    /**
     * Volatile so that a write from subscribe or unsubscribe on one thread is seen by report
     * called on another.
     */
    @Volatile
    private var subscribed = false

    companion object {
        private val logger = CXLogger.forComponent("PublisherReportedIlrd")
        
        /**
         * Convert blank string to null, keep non-blank.
         */
        private fun nullIfBlank(value: String?): String? = 
            if (value.isNullOrBlank()) null else value
        
        /**
         * Convert ad format string to AdType.
         */
        @VisibleForTesting
        internal fun String.toAdType(): AdType? {
            // Matching is by case-insensitive prefix and the prefixes do not overlap.
            // "Interstitial" maps to Interstitial, "REWARDED_VIDEO" to Rewarded and "appOpen" to
            // AppOpen. "leaderboard" logs a warning and yields null.
            return when {
                startsWith("app_open", ignoreCase = true) || startsWith("appopen", ignoreCase = true) -> AdType.AppOpen
                startsWith("inter", ignoreCase = true) -> AdType.Interstitial
                startsWith("reward", ignoreCase = true) -> AdType.Rewarded
                startsWith("banner", ignoreCase = true) -> AdType.AdView.Banner
                startsWith("mrec", ignoreCase = true) -> AdType.AdView.MREC
                startsWith("native", ignoreCase = true) -> AdType.Native
                else -> {
                    logger.w("Unknown publisher-reported ad format: $this")
                    null
                }
            }
        }
    }

    /**
     * Report revenue data from a publisher source.
     * 
     * The data will be normalized through the ILRD pipeline and emitted.
     * 
     * @param data Normalized revenue data
     * @return true if data was posted, false if not subscribed or scope inactive
     */
    fun report(data: CloudXRevenueData): Boolean {
        // Nothing is launched when unsubscribed or after the scope is cancelled, so the caller
        // learns through the false return that the data was ignored.
        if (!subscribed || !scope.isActive) {
            return false
        }
        
        // The return value only means a coroutine was launched, not that a collector received the
        // event. The timestamp in createModel is read when the coroutine runs, not when report is
        // called.
        scope.launch {
            val model = createModel(data)
            _events.emit(model)
        }
        return true
    }

    private fun createModel(data: CloudXRevenueData): IlrdProviderEvent {
        // A blank or null format becomes null, so adType stays null without reaching toAdType and
        // its warning log.
        val adFormatRaw = nullIfBlank(data.adFormat)
        
        // source comes from the reported data's own platform, not from this provider's platform.
        // precision is the enum's name or null, and auctionId is always null because no auction
        // value is read from the data.
        return IlrdProviderEvent(
            timestampMillis = timeProvider.currentTime(),
            source = data.platform.name,
            
            // Revenue
            revenue = data.revenue,
            currency = nullIfBlank(data.currencyCode),
            precision = data.precision?.name,
            
            // Geography
            geoCountry = nullIfBlank(data.countryCode),
            
            // Identifiers
            networkName = nullIfBlank(data.networkName),
            adUnitId = nullIfBlank(data.adUnitId),
            adUnitName = nullIfBlank(data.thirdPartyAdPlacementId),
            
            // Ad format
            adFormat = adFormatRaw,
            adType = adFormatRaw?.let { it.toAdType() },
            
            // Creative information
            creativeId = nullIfBlank(data.creativeId),
            networkPlacement = nullIfBlank(data.networkPlacement),
            userSegment = nullIfBlank(data.userSegment),
            
            // Auction information
            auctionId = null
        )
    }

    /**
     * Calling this more than once has the same effect as calling it once, and it does not revive a
     * scope already cancelled by unsubscribe.
     */
    override fun subscribe(): CXResult<Unit> {
        subscribed = true
        return Unit.toSuccess()
    }

    override fun unsubscribe(): CXResult<Unit> {
        subscribed = false
        // Cancellation is permanent for this scope. Emissions still pending from earlier report
        // calls may be cancelled before they reach collectors.
        scope.cancel()
        return Unit.toSuccess()
    }
}
