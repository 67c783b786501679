/*
 * Acts as a fake mediation network for test mode. initialize reads TestInitParams and either fails
 * at once or waits a set time before marking itself ready. Each create method parses
 * TestLoadParams from its params map and wraps the result in a test adapter for the requested
 * format. A parse error passes straight through as the Either error. The activity references are
 * accepted but never read.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestAppOpenAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestFullScreenAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline.TestBannerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline.TestNativeAdapter
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference

class LoomitTestModeMediation : MediationNetwork {

    /**
     * Set only by a successful initialize and never reset, so after one success every later
     * isInitialized reports true.
     */
    var initialized: Boolean = false

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        when (val initParams = TestInitParams.createFrom(params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> {
                // A configured failure returns AdapterLoadError.Initialization without waiting and
                // leaves initialized unchanged.
                if (initParams.value.initFailed) {
                    error(AdapterLoadError.Initialization)
                } else {
                    // Suspends for initTime milliseconds to mimic a slow start: 2000 delays the
                    // success by two seconds, and 0 returns at once.
                    delay(initParams.value.initTime)
                    initialized = true
                    success(Unit)
                }
            }
        }

    /**
     * Ignores params and context and reports the shared flag, so it stays false until initialize
     * has waited out its delay.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = success(initialized)

    /**
     * The same parse-and-wrap shape repeats in each create method; only the adapter class and its
     * format argument change.
     */
    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        when (val adapterParams = TestLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(adapterParams.error)
            is Either.Success -> success(
                TestAppOpenAdapter(
                    adapterParams.value,
                    application,
                    AdType.APP_OPEN
                )
            )
        }

    /**
     * Banners carry the requested BannerSize instead of an AdType.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val adapterParams = TestLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(adapterParams.error)
            is Either.Success -> success(
                TestBannerAdapter(
                    adapterParams.value,
                    application,
                    bannerSize
                )
            )
        }

    /**
     * Interstitial and rewarded build the same class, and the AdType passed in is the only thing
     * that tells them apart.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        when (val adapterParams = TestLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(adapterParams.error)
            is Either.Success -> success(
                TestFullScreenAdapter(
                    adapterParams.value,
                    application,
                    AdType.INTERSTITIAL
                )
            )
        }

    /**
     * Native adapters get neither an AdType nor a size.
     */
    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> =
        when (val adapterParams = TestLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(adapterParams.error)
            is Either.Success -> success(
                TestNativeAdapter(
                    adapterParams.value,
                    application
                )
            )
        }

    /**
     * Same construction as interstitial, switched to AdType.REWARDED.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        when (val adapterParams = TestLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(adapterParams.error)
            is Either.Success -> success(
                TestFullScreenAdapter(
                    adapterParams.value,
                    application,
                    AdType.REWARDED
                )
            )
        }

}
