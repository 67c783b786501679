package io.cloudx.sdk.internal.ads.fullscreen

import android.app.Activity
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXInterstitialListener
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.UnloadedErrorCloudXAd
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.CXAdapterWrapper
import io.cloudx.sdk.internal.config.DEFAULT_FULLSCREEN_SHOW_CONFIRMATION_TIMEOUT_MS
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** What a shown fullscreen ad reports to the publisher, whatever its format. */
internal sealed class FullscreenAdEvent {
    object Show : FullscreenAdEvent()
    object Click : FullscreenAdEvent()
    object Hide : FullscreenAdEvent()
    object Impression : FullscreenAdEvent()
    class Error(val error: CloudXError) : FullscreenAdEvent()
}

/** One bid's fullscreen adapter as the manager sees it: loads, reports its events [E], shows once. */
internal interface FullscreenAdAdapterWrapper<E> : CXAdapterWrapper {
    val adUnitId: String
    val networkName: String
    val networkPlacement: String?
    val revenue: Double
    val placement: String?
    val adFormat: CloudXAdFormat
    val adValues: Map<String, String>
    val event: SharedFlow<E>
    val lastErrorEvent: StateFlow<CloudXError?>
    val isAdReady: Boolean
    suspend fun show(activity: Activity, placement: String?, customData: String?)
}

/**
 * Loads one fullscreen ad at a time for an ad unit through its [AdLoader] and shows it. Each
 * adapter event is turned into a [FullscreenAdEvent] by [eventFilterMapper] (null drops it) and
 * reaches the publisher's listener; a show that the adapter does not confirm within
 * [showConfirmationTimeoutMs] fails with a timeout.
 */
internal class FullscreenAdManager<W : FullscreenAdAdapterWrapper<E>, E>(
    tag: String,
    private val adUnitId: String,
    private val adFormat: CloudXAdFormat,
    private val adLoader: AdLoader<W>,
    private val eventFilterMapper: E.(CloudXAd) -> FullscreenAdEvent?,
    private val showConfirmationTimeoutMs: Long,
) {
    private val logger = CXLogger.forAdUnit(tag, adUnitId)
    private val scope = ThreadUtils.createMainScope(tag)
    private var loadJob: Job? = null
    private var loaded: W? = null
    private var showing: W? = null
    private var eventsJob: Job? = null
    private var confirmationJob: Job? = null
    private val extraParameters = mutableMapOf<String, Any?>()

    var listener: CloudXInterstitialListener? = null
    var revenueListener: CloudXAdRevenueListener? = null

    fun setExtraParameter(key: String, value: Any?) {
        extraParameters[key] = value
    }

    fun load() {
        if (loadJob?.isActive == true) {
            logger.w("Ad already loading")
            return
        }
        if (isAdReady()) {
            loaded?.let { listener?.onAdLoaded(it.toCloudXAd()) }
            return
        }
        loadJob = scope.launch {
            when (val result = adLoader.load()) {
                is CXResult.Success -> {
                    loaded = result.value
                    listener?.onAdLoaded(result.value.toCloudXAd())
                }
                is CXResult.Failure -> listener?.onAdLoadFailed(adUnitId, result.error)
            }
        }
    }

    fun isAdReady(): Boolean = loaded?.isAdReady == true

    /** Shows the loaded ad once; a shown ad is used up. */
    fun show(activity: Activity, placement: String?, customData: String?) {
        val ad = loaded?.takeIf { it.isAdReady }
        if (ad == null) {
            listener?.onAdDisplayFailed(
                UnloadedErrorCloudXAd(adFormat, adUnitId, placement),
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Ad not ready"),
            )
            return
        }
        loaded = null
        showing = ad
        val cloudXAd = ad.toCloudXAd()
        eventsJob = scope.launch { ad.event.collect { event -> onEvent(ad, event.eventFilterMapper(cloudXAd) ?: return@collect, cloudXAd) } }
        confirmationJob = scope.launch {
            delay(showConfirmationTimeoutMs)
            logger.w("Show not confirmed within $showConfirmationTimeoutMs ms")
            listener?.onAdDisplayFailed(cloudXAd, CloudXErrorCode.TIMEOUT.toCloudXError("Show not confirmed"))
            finishShow(ad)
        }
        scope.launch { ad.show(activity, placement, customData) }
    }

    private fun onEvent(ad: W, event: FullscreenAdEvent, cloudXAd: CloudXAd) {
        when (event) {
            FullscreenAdEvent.Show -> {
                confirmationJob?.cancel()
                listener?.onAdDisplayed(cloudXAd)
            }
            FullscreenAdEvent.Impression -> revenueListener?.onAdRevenuePaid(cloudXAd)
            FullscreenAdEvent.Click -> listener?.onAdClicked(cloudXAd)
            FullscreenAdEvent.Hide -> {
                listener?.onAdHidden(cloudXAd)
                finishShow(ad)
            }
            is FullscreenAdEvent.Error -> {
                listener?.onAdDisplayFailed(cloudXAd, event.error)
                finishShow(ad)
            }
        }
    }

    private fun finishShow(ad: W) {
        confirmationJob?.cancel()
        eventsJob?.cancel()
        if (showing === ad) showing = null
        ad.destroy()
    }

    fun destroy() {
        scope.cancel()
        loaded?.destroy()
        showing?.destroy()
        loaded = null
        showing = null
        listener = null
        revenueListener = null
    }

    private fun W.toCloudXAd(): CloudXAd = LoadedCloudXAd(adFormat, adUnitId, networkName, networkPlacement, revenue)

    private class LoadedCloudXAd(
        private val format: CloudXAdFormat,
        private val adUnitId: String,
        private val network: String,
        private val placement: String?,
        private val revenue: Double,
    ) : CloudXAd {
        override fun getPlacement(): String = adUnitId
        override fun getNetworkName(): String = network
        override fun getNetworkPlacement(): String = placement.orEmpty()
        override fun getRevenue(): Double = revenue
        override fun getAdFormat(): CloudXAdFormat = format
    }

    companion object {
        const val SHOW_CONFIRMATION_TIMEOUT_MS: Long = DEFAULT_FULLSCREEN_SHOW_CONFIRMATION_TIMEOUT_MS.toLong()
    }
}
