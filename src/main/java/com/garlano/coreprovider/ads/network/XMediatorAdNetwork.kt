/*
 * Connects the XMediator SDK. showConsent starts it once with the app key and calls
 * onReadyOrSkipped when the SDK reports back, or at once when setup is skipped or throws.
 * Debuggable builds turn on both Boolean settings in InitSettings. Native ads are not offered, so
 * createNative returns null, while interstitials, banners and app open ads wrap their
 * configurations. Neither enableMibeFen nor the dynamic parameters are passed on.
 */
package com.garlano.coreprovider.ads.network

import android.app.Activity
import com.garlano.coreprovider.ads.appopen.AppOpenAdProvider
import com.garlano.coreprovider.ads.appopen.X3mAppOpenAd
import com.garlano.coreprovider.ads.banners.BannerAdProvider
import com.garlano.coreprovider.ads.banners.BannerConfig
import com.garlano.coreprovider.ads.banners.X3mBanner
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialAd2
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig
import com.garlano.coreprovider.ads.interstitials.X3mInterstitial
import com.garlano.coreprovider.ads.natives.NativeAdLoader
import com.garlano.coreprovider.utils.DebugBuildUtils
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.weldedor.android.xmediator.core.api.XMediatorAds
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

class XMediatorAdNetwork(
    private val appKey: String
) : AdNetworkFactory {

    override val network = AdNetwork2.X3M

    private val initialized = AtomicBoolean(false)

    override fun showConsent(activity: Activity, onReadyOrSkipped: () -> Unit) {
        // Only the first call proceeds; repeat calls get the callback immediately, even while the
        // first start is still pending.
        if (!initialized.compareAndSet(false, true)) {
            onReadyOrSkipped()
            return
        }

        // isBlank also treats whitespace-only keys as missing, so they skip setup.
        if (appKey.isBlank()) {
            Timber.e("XMediatorAdNetwork missing X3M ads appId, skipping initialization")
            onReadyOrSkipped()
            return
        }

        val application = activity.application
        val shouldUseTestDevices = DebugBuildUtils.isDebuggable(application)
        // Both Boolean settings follow the debuggable flag, so release builds pass false for each.
        val initSettings = InitSettings(UserProperties(), shouldUseTestDevices, shouldUseTestDevices)

        // Unlike the other paths, the callback here waits for the SDK's completion handler; if
        // startWith throws, onReadyOrSkipped runs from onFailure instead.
        runCatching {
            XMediatorAds.startWith(
                activity,
                appKey,
                initSettings
            ) { initResult: InitResult ->
                handleInitResult(onReadyOrSkipped, initResult)
            }
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
            onReadyOrSkipped()
        }
    }

    /**
     * Runs for any init result, success or failure, so readiness never depends on the outcome.
     */
    private fun handleInitResult(onReadyOrSkipped: () -> Unit, initResult: InitResult) {
        Timber.d("X3M init result: $initResult")
        onReadyOrSkipped()
    }

    override fun createInterstitial(
        config: InterstitialAdsConfiguration,
        enableMibeFen: Boolean,
        dynamicParameters: InterstitialConfig
    ): InterstitialAd2 = X3mInterstitial(config)

    override fun createBanner(
        config: BannerAdsConfiguration,
        enableMibeFen: Boolean,
        dynamicParameters: BannerConfig
    ): BannerAdProvider = X3mBanner(config)

    override fun createNative(
        config: SimpleAdsConfiguration,
        enableMibeFen: Boolean
    ): NativeAdLoader? = null

    override fun createAppOpen(config: SimpleAdsConfiguration): AppOpenAdProvider = X3mAppOpenAd(config)
}
