package io.cloudx.sdk

import android.app.Activity

/** What a rewarded ad gives the user, as the ad unit's config names it. */
class CloudXReward(val label: String, val amount: Int)

/** The publisher's listener of a rewarded ad: the interstitial callbacks and the reward. */
interface CloudXRewardedListener : CloudXInterstitialListener {
    fun onUserRewarded(ad: CloudXAd, reward: CloudXReward)
}

/** A rewarded ad of an ad unit: loaded, shown once, then destroyed. */
interface CloudXRewardedAd : CloudXDestroyable {
    var listener: CloudXRewardedListener?
    var revenueListener: CloudXAdRevenueListener?
    fun load()
    fun isAdReady(): Boolean
    fun show(activity: Activity, placement: String?, customData: String?)
    fun setExtraParameter(key: String, value: Any?)
}

/** The publisher's listener of an app-open ad: the interstitial callbacks. */
interface CloudXAppOpenListener : CloudXInterstitialListener

/** An app-open ad of an ad unit: loaded, shown once, then destroyed. */
interface CloudXAppOpenAd : CloudXDestroyable {
    var listener: CloudXAppOpenListener?
    var revenueListener: CloudXAdRevenueListener?
    fun load()
    fun isAdReady(): Boolean
    fun show(activity: Activity, placement: String?, customData: String?)
    fun setExtraParameter(key: String, value: Any?)
}
