package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.app.Activity
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.internal.ads.AdLifecycleTracker
import io.cloudx.sdk.internal.ads.CXAdapterWrapper
import io.cloudx.sdk.internal.util.CXResult
import kotlinx.coroutines.CompletableDeferred

/** Events of a shown interstitial, passed on to the publisher's listener. */
internal interface InterstitialEvents {
    fun onDisplayed()
    fun onDisplayFailed(error: CloudXError)
    fun onHidden()
    fun onClicked()
}

/** One bid's interstitial adapter: loads it, reports its lifecycle, shows it. */
internal class InterstitialAdapterWrapperImpl(
    val adUnitId: String,
    val networkName: String,
    val networkPlacement: String?,
    val revenue: Double,
    private val lifecycleTracker: AdLifecycleTracker,
    val auctionPayload: String,
    val bidPayload: String,
    val arbiterAuctionPayload: String?,
    val arbiterBidPayload: String?,
    private val createAdapter: (CloudXInterstitialAdapterListener) -> CloudXInterstitialAdapter,
) : CXAdapterWrapper {

    private var loadResult: CompletableDeferred<CXResult<Unit>>? = null
    var events: InterstitialEvents? = null

    private val listener = object : CloudXInterstitialAdapterListener {
        override fun onAdLoaded(extraInfo: Bundle?) {
            lifecycleTracker.onLoaded()
            loadResult?.complete(CXResult.Success(Unit))
        }
        override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
            if (loadResult?.complete(CXResult.Failure(error)) != true) events?.onDisplayFailed(error)
        }
        override fun onAdDisplayed(extraInfo: Bundle?) { events?.onDisplayed() }
        override fun onAdImpression(extraInfo: Bundle?) { lifecycleTracker.onImpression() }
        override fun onAdHidden(extraInfo: Bundle?) { events?.onHidden() }
        override fun onAdClicked(extraInfo: Bundle?) {
            lifecycleTracker.onClick()
            events?.onClicked()
        }
    }

    private var adapter: CloudXInterstitialAdapter? = null

    override suspend fun load(): CXResult<Unit> {
        val result = CompletableDeferred<CXResult<Unit>>()
        loadResult = result
        val created = try {
            createAdapter(listener)
        } catch (e: Exception) {
            return CXResult.Failure(io.cloudx.sdk.CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.let { code -> io.cloudx.sdk.CloudXError(code, e.message, e) })
        }
        adapter = created
        created.load(CloudXAdapterLoadParams(adm = null))
        return result.await()
    }

    val isAdReady: Boolean get() = adapter?.isAdReady() == true

    fun show(activity: Activity) {
        adapter?.show(CloudXAdapterShowParams(activity))
    }

    override fun destroy() {
        adapter?.destroy()
        adapter = null
        events = null
    }
}
