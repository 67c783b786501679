package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.app.Activity
import android.os.Bundle
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.ads.AdLifecycleTracker
import io.cloudx.sdk.internal.cloudXAdValues
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdAdapterWrapper
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** What a rewarded adapter reports once loaded. */
internal sealed class RewardedAdapterWrapperEvent {
    object Show : RewardedAdapterWrapperEvent()
    class Click(val extraInfo: Bundle?) : RewardedAdapterWrapperEvent()
    object Hide : RewardedAdapterWrapperEvent()
    object Impression : RewardedAdapterWrapperEvent()
    class Error(val error: CloudXError) : RewardedAdapterWrapperEvent()
    class Reward(val reward: CloudXReward) : RewardedAdapterWrapperEvent()
}

internal interface RewardedAdapterWrapper : FullscreenAdAdapterWrapper<RewardedAdapterWrapperEvent>

/**
 * One bid's rewarded adapter: created through [listener] with the listener it reports to, loaded,
 * shown once; its callbacks are tracked and passed on as [RewardedAdapterWrapperEvent]s.
 */
internal class RewardedAdapterWrapperImpl(
    override val adUnitId: String,
    adNetworkRaw: String,
    adNetworkTypePlacement: String?,
    private val listener: (CloudXRewardedAdapterListener) -> CloudXRewardedAdapter,
    override val revenue: Double,
    private val lifecycleTracker: AdLifecycleTracker,
    auctionPayload: String,
    bidPayload: String,
    arbiterAuctionPayload: String?,
    arbiterBidPayload: String?,
) : RewardedAdapterWrapper {

    override val networkName: String = adNetworkRaw
    override val networkPlacement: String? = adNetworkTypePlacement
    override val adFormat = CloudXAdFormat.REWARDED
    override val adValues = cloudXAdValues(auctionPayload, bidPayload, arbiterAuctionPayload, arbiterBidPayload)
    override var placement: String? = null
        private set

    private val events = MutableSharedFlow<RewardedAdapterWrapperEvent>(extraBufferCapacity = 16)
    override val event: SharedFlow<RewardedAdapterWrapperEvent> = events
    private val lastError = MutableStateFlow<CloudXError?>(null)
    override val lastErrorEvent: StateFlow<CloudXError?> = lastError

    private var loadResult: CompletableDeferred<CXResult<Unit>>? = null
    private var adapter: CloudXRewardedAdapter? = null

    private val adapterListener = object : CloudXRewardedAdapterListener {
        override fun onAdLoaded(extraInfo: Bundle?) {
            lifecycleTracker.onLoaded()
            loadResult?.complete(CXResult.Success(Unit))
        }
        override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
            lastError.value = error
            if (loadResult?.complete(CXResult.Failure(error)) != true) events.tryEmit(RewardedAdapterWrapperEvent.Error(error))
        }
        override fun onAdDisplayed(extraInfo: Bundle?) { events.tryEmit(RewardedAdapterWrapperEvent.Show) }
        override fun onAdImpression(extraInfo: Bundle?) {
            lifecycleTracker.onImpression()
            events.tryEmit(RewardedAdapterWrapperEvent.Impression)
        }
        override fun onAdHidden(extraInfo: Bundle?) { events.tryEmit(RewardedAdapterWrapperEvent.Hide) }
        override fun onAdClicked(extraInfo: Bundle?) {
            lifecycleTracker.onClick()
            events.tryEmit(RewardedAdapterWrapperEvent.Click(extraInfo))
        }
        override fun onUserRewarded(reward: CloudXReward, extraInfo: Bundle?) {
            events.tryEmit(RewardedAdapterWrapperEvent.Reward(reward))
        }
    }

    override suspend fun load(): CXResult<Unit> {
        val result = CompletableDeferred<CXResult<Unit>>()
        loadResult = result
        val created = try {
            listener(adapterListener)
        } catch (e: Exception) {
            return CXResult.Failure(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(e.message, e))
        }
        adapter = created
        created.load(CloudXAdapterLoadParams(adm = null))
        return result.await()
    }

    override val isAdReady: Boolean get() = adapter?.isAdReady() == true

    override suspend fun show(activity: Activity, placement: String?, customData: String?) {
        this.placement = placement
        adapter?.show(CloudXAdapterShowParams(activity))
    }

    override fun destroy() {
        adapter?.destroy()
        adapter = null
    }
}
