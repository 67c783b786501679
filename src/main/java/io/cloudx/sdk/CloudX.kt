package io.cloudx.sdk

import android.app.Activity
import android.app.Application
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.initialization.InitializationState

/**
 * The CloudX SDK's entry point, written from the app's calls: initialisation runs the SDK's own
 * [CXSdk] (config from the init server); interstitials and ad views load through its auction.
 */
object CloudX {

    @JvmStatic
    fun initialize(application: Application, configuration: CloudXInitializationConfiguration, listener: CloudXInitializationListener?) {
        CXSdk.instance.initialize(application, configuration, listener)
    }

    @JvmStatic
    fun isInitialized(): Boolean = CXSdk.instance.initState.value is InitializationState.Initialized

    @JvmStatic
    fun createBanner(activity: Activity, adUnitId: String): CloudXAdView = CloudXAdView(activity, adUnitId, CloudXAdFormat.BANNER)

    @JvmStatic
    fun createMREC(activity: Activity, adUnitId: String): CloudXAdView = CloudXAdView(activity, adUnitId, CloudXAdFormat.MREC)

    @JvmStatic
    fun createInterstitial(activity: Activity, adUnitId: String): CloudXInterstitialAd = CloudXInterstitialAd(activity, adUnitId)
}
