/*
 * Registers a LevelPlay impression-data listener and republishes each impression as an
 * IlrdProviderEvent on a shared flow. subscribe first checks that the LevelPlay classes load, then
 * creates and registers a listener only if none is held. unsubscribe removes the held listener and
 * forgets it, and both methods turn any Throwable into a CXResult.Failure instead of throwing. The
 * listener never blocks the LevelPlay callback thread. It launches a coroutine on the scope that
 * maps the impression and emits it, and it drops the impression when the scope is inactive.
 * unsubscribe leaves the scope running, so a later subscribe works again.
 */
package io.cloudx.sdk.internal.ilrd.provider

import androidx.annotation.VisibleForTesting
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * LevelPlay ILRD implementation.
 * 
 * Listens for ImpressionData events from LevelPlay mediation and emits them as IlrdProviderEvent.
 */
class LevelPlayIlrd(
    private val scope: CoroutineScope = ThreadUtils.createIOScope("LevelPlayIlrd"),
    private val timeProvider: TimeProviderService = TimeProviderService()
) : IlrdProvider {

    companion object {
        private val logger = CXLogger.forComponent("LevelPlayIlrd")
        
        /**
         * Convert LevelPlay ad format string to CloudX AdType.
         * 
         * Prefix matching is case-insensitive.
         * 
         * Unknown formats are logged and return null.
         */
        @VisibleForTesting
        internal fun String.toAdType(): AdType? {
            // For example, "Rewarded Video" starts with "reward" ignoring case and maps to
            // Rewarded, "MREC" maps to AdView.MREC, and "APP_OPEN" maps to AppOpen. An unmatched
            // format is logged as a warning and gives null.
            return when {
                startsWith("app_open", ignoreCase = true) || startsWith("appopen", ignoreCase = true) -> AdType.AppOpen
                startsWith("inter", ignoreCase = true) -> AdType.Interstitial
                startsWith("reward", ignoreCase = true) -> AdType.Rewarded
                startsWith("banner", ignoreCase = true) -> AdType.AdView.Banner
                startsWith("mrec", ignoreCase = true) -> AdType.AdView.MREC
                startsWith("native", ignoreCase = true) -> AdType.Native
                else -> {
                    logger.w("Unknown LevelPlay ad format: $this")
                    null
                }
            }
        }
        
        /**
         * Convert blank string to null, keep non-blank.
         */
        private fun nullIfBlank(value: String?): String? = 
            if (value.isNullOrBlank()) null else value
    }

    /**
     * The default flow has no replay and no buffer. emit suspends each impression's coroutine
     * until every current collector has taken the value, and with no collectors the event is
     * dropped.
     */
    private val _events = MutableSharedFlow<IlrdProviderEvent>()
    override val events: SharedFlow<IlrdProviderEvent> by lazy { _events.asSharedFlow() }
    
    override val platform = IlrdProvider.Platform.LevelPlay

    /**
     * Holds the exact listener instance that was registered so unsubscribe can remove it. Null
     * means none is registered.
     */
    private var _callback: LevelPlayImpressionDataListener? = null

    private fun createCallback(): LevelPlayImpressionDataListener {
        return LevelPlayImpressionDataListener { impressionData ->
            // Post to scope, never block callback thread.
            // Guard against scope cancellation.
            if (!scope.isActive) return@LevelPlayImpressionDataListener
            // The timestamp is read inside createModel when this coroutine runs, not when
            // LevelPlay invoked the callback.
            scope.launch {
                _events.emit(createModel(impressionData))
            }
        }
    }

    /**
     * currency is always null because no currency field is read. instanceId is stored as
     * adUnitName and instanceName as networkPlacement. source is this provider's own platform
     * name.
     */
    private fun createModel(data: LevelPlayImpressionData): IlrdProviderEvent {
        val adFormatRaw = nullIfBlank(data.adFormat)
        
        return IlrdProviderEvent(
            timestampMillis = timeProvider.currentTime(),
            source = platform.name,
            
            // Revenue
            revenue = data.revenue,
            currency = null,
            precision = nullIfBlank(data.precision),
            
            // Geography
            geoCountry = nullIfBlank(data.country),
            
            // Identifiers
            networkName = nullIfBlank(data.adNetwork),
            adUnitId = nullIfBlank(data.mediationAdUnitId),
            adUnitName = nullIfBlank(data.instanceId),
            
            // Ad format
            adFormat = adFormatRaw,
            adType = adFormatRaw?.let { it.toAdType() },
            
            // Creative information
            creativeId = nullIfBlank(data.creativeId),
            networkPlacement = nullIfBlank(data.instanceName),
            userSegment = nullIfBlank(data.segmentName),
            
            // Auction information
            auctionId = nullIfBlank(data.auctionId)
        )
    }

    /**
     * Verify LevelPlay classes are available on classpath.
     * Throws ClassNotFoundException if missing.
     */
    private fun verifyClassesAvailable() {
        // These will throw ClassNotFoundException if SDK is missing
        Class.forName("com.unity3d.mediation.LevelPlay")
        // All three classes must load. A missing one throws here, before any LevelPlay call, and
        // the callers' catch blocks turn that into a failure result.
        Class.forName("com.unity3d.mediation.impression.LevelPlayImpressionData")
        Class.forName("com.unity3d.mediation.impression.LevelPlayImpressionDataListener")
    }

    override fun subscribe(): CXResult<Unit> {
        return try {
            verifyClassesAvailable()
            // This guard makes repeated subscribe calls register only one listener, so each
            // impression is emitted once.
            if (_callback == null) {
                val listener = createCallback()
                _callback = listener
                LevelPlay.addImpressionDataListener(listener)
            }
            toSuccess(Unit)
        } catch (e: Throwable) {
            // Catches ClassNotFoundException, NoClassDefFoundError, and any SDK errors
            CXResult.Failure(e.toCloudXError())
        }
    }

    override fun unsubscribe(): CXResult<Unit> {
        return try {
            verifyClassesAvailable()
            // Without a held listener nothing is removed and the call still succeeds, so
            // unsubscribe before subscribe is harmless.
            _callback?.let { callback ->
                LevelPlay.removeImpressionDataListener(callback)
            }
            // Clearing the reference lets a later subscribe create and register a fresh listener.
            _callback = null
            toSuccess(Unit)
        } catch (e: Throwable) {
            // Errors here, including a missing LevelPlay class, map to a failure result the same
            // way as in subscribe.
            CXResult.Failure(e.toCloudXError())
        }
    }
}
