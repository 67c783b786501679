package io.cloudx.sdk

import android.app.Activity
import android.app.Application
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.initialization.InitializationState

/**
 * The CloudX SDK's entry point, written from the app's calls: initialisation runs the SDK's own
 * [CXSdk] (config from the init server) and interstitials load through its auction; the ad views
 * are the public-face stand-in, which answers every load with no fill.
 */
object CloudX {

    @JvmStatic
    fun initialize(application: Application, configuration: CloudXInitializationConfiguration, listener: CloudXInitializationListener?) {
        CXSdk.instance.initialize(application, configuration, listener)
    }

    @JvmStatic
    fun isInitialized(): Boolean = CXSdk.instance.initState.value is InitializationState.Initialized

    @JvmStatic
    fun createBanner(activity: Activity, adUnitId: String): CloudXAdView = CloudXAdView(activity, adUnitId)

    @JvmStatic
    fun createMREC(activity: Activity, adUnitId: String): CloudXAdView = CloudXAdView(activity, adUnitId)

    @JvmStatic
    fun createInterstitial(activity: Activity, adUnitId: String): CloudXInterstitialAd = CloudXInterstitialAd(activity, adUnitId)
}
