/*
 * Adapts the GMA preloader to GmaPreloaderFacade by forwarding each operation to the injected
 * functions, while keeping a record of the last preloaded response for each preload id. start
 * builds the configuration and a callback that fills this record and passes events on.
 * latestResponse reads the record, and exhaustion, destroy and destroyAll remove it. The map is
 * concurrent, so callbacks and reads may come from different threads.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration

import io.cloudx.adapter.googlecommon.GmaPreloaderFacade
import io.cloudx.adapter.googlecommon.LoadedAdResponse
import io.cloudx.adapter.googlecommon.PlacementType
import io.cloudx.adapter.googlecommon.PreloadConfig
import io.cloudx.adapter.googlecommon.PreloadEvents

import java.util.concurrent.ConcurrentHashMap

/**
 * [GmaPreloaderFacade] that delegates to the given functions and records the response of each
 * preloaded ad.
 */
internal class LegacyPreloaderFacade(
    private val startFn: (String, PreloadConfiguration, PreloadCallbackV2) -> Boolean,
    private val isAdAvailableFn: (String) -> Boolean,
    private val pollFn: (String) -> Any?,
    private val destroyFn: (String) -> Boolean,
    private val destroyAllFn: () -> Unit,
) : GmaPreloaderFacade {

    // ResponseInfo captured on the preloader's onAdPreloaded callback, keyed by the preload id and
    // read back in latestResponse(). Cleared on exhaust / destroy.
    private val responses = ConcurrentHashMap<String, AdapterResponseReader.ExtractedFill>()

    /**
     * The request type follows the placement type, and config's buffer size becomes the
     * preloader's buffer size. startFn receives the ad unit id as its key, and its Boolean result
     * is returned unchanged.
     */
    override fun start(preloadId: String, config: PreloadConfig, events: PreloadEvents): Boolean {
        val request = when (config.type) {
            PlacementType.Gam -> GamSource.request()
            PlacementType.AdMob -> AdMobSource.request()
        }
        val configuration = PreloadConfiguration.Builder(config.adUnitId)
            .setAdRequest(request)
            .setBufferSize(config.bufferSize)
            .build()
        val callback = object : PreloadCallbackV2 {
            override fun onAdPreloaded(preloadId: String, responseInfo: ResponseInfo?) {
                // The record is stored before events are notified, so a handler that calls
                // latestResponse during onAdPreloaded already sees it.
                responses[preloadId] = AdapterResponseReader.extract(responseInfo)
                events.onAdPreloaded(preloadId)
            }

            override fun onAdFailedToPreload(preloadId: String, adError: AdError) {
                // events receives the error as a single string: code=N followed by the error
                // message.
                events.onAdFailedToPreload(preloadId, "code=${adError.code} ${adError.message}")
            }

            override fun onAdsExhausted(preloadId: String) {
                // Removing the record means latestResponse returns null once the buffer is
                // exhausted.
                responses.remove(preloadId)
                events.onAdsExhausted(preloadId)
            }
        }
        return startFn(config.adUnitId, configuration, callback)
    }

    override fun isAdAvailable(preloadId: String): Boolean = isAdAvailableFn(preloadId)

    override fun poll(preloadId: String): Any? = pollFn(preloadId)

    // Provenance from the preloader's own ResponseInfo (captured at onAdPreloaded).
    override fun latestResponse(preloadId: String): LoadedAdResponse? = responses[preloadId]

    override fun destroy(preloadId: String): Boolean {
        // The record is removed whatever destroyFn returns.
        responses.remove(preloadId)
        return destroyFn(preloadId)
    }

    override fun destroyAll() {
        // Clearing the map first means no stale record survives, even if destroyAllFn throws.
        responses.clear()
        destroyAllFn()
    }
}
