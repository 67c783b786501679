package com.garlano.ituner.ad

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.ituner.ad.listener.AdListener2
import com.garlano.ituner.managers.analytics.AnalyticsManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Ads facade of the app. The ad networks are not reachable here: it initialises, and every load
 * ends with no fill, so nothing is ever shown.
 */
object AdManager {
    private var initialized = false
    private var firstLaunch = true
    private val listeners = CopyOnWriteArrayList<AdListener2>()

    val appOpenParameters: AppOpenRemoteParameters
        get() = AppOpenRemoteParameters.DEFAULT

    fun initialize(
        application: Application,
        adsConsent: AdsConsent,
        analyticsManager: AnalyticsManager,
        metadata: Bundle,
        apiKey: String,
        testMode: Boolean
    ) {
        initialized = true
    }

    fun isInitialized(): Boolean = initialized

    fun isFirstLaunch(): Boolean = firstLaunch

    fun implementation(): AdsImplementation = AdsImplementation.DEFAULT_ADMOB

    fun addListener(listener: AdListener2) {
        listeners.add(listener)
    }

    fun onConsentReady() {
        firstLaunch = false
    }

    fun onConsentInfoUpdated() {}

    fun onUnlocked() {}

    fun isAdFree(): Boolean = false

    fun isEnabled(): Boolean = !isAdFree()

    fun setupBigo() {}

    fun onCreate(activity: Activity) {}

    fun onStart(activity: Activity, bannerContainer: ViewGroup?) {}

    fun onStop() {}

    fun onDestroy() {}

    fun isAppOpenEnabled(): Boolean = false

    fun preloadAppOpen() {}

    fun showAppOpen(activity: Activity): Boolean = false

    fun showAppOpen2(activity: Activity, onResume: Boolean): Boolean = false
}
