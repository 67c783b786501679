package io.cloudx.sdk.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward

/** One rewarded ad of a network: the SDK loads it, asks whether it is ready, shows and destroys it. */
abstract class CloudXRewardedAdapter {
    abstract fun load(params: CloudXAdapterLoadParams)
    abstract fun show(params: CloudXAdapterShowParams)
    abstract fun isAdReady(): Boolean
    abstract fun destroy()
}

/** How a rewarded adapter tells the SDK what happened; the reward comes once the user earned it. */
interface CloudXRewardedAdapterListener {
    fun onAdLoaded(extraInfo: Bundle? = null)
    fun onAdError(error: CloudXError, extraInfo: Bundle? = null)
    fun onAdDisplayed(extraInfo: Bundle? = null)
    fun onAdImpression(extraInfo: Bundle? = null)
    fun onAdHidden(extraInfo: Bundle? = null)
    fun onAdClicked(extraInfo: Bundle? = null)
    fun onUserRewarded(reward: CloudXReward, extraInfo: Bundle? = null)
}

/** The inputs an adapter factory builds a rewarded ad from. */
class CloudXRewardedAdapterParams(
    val context: Context,
    val adUnitId: String,
    val adm: String,
    val serverExtras: Bundle,
    val remoteWinNotificationData: Map<String, String>,
    val reward: CloudXReward,
    val listener: CloudXRewardedAdapterListener,
    val logger: CloudXLogger,
)

/** A network's maker of rewarded adapters. */
abstract class CloudXRewardedAdapterFactory {
    abstract fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter
}
