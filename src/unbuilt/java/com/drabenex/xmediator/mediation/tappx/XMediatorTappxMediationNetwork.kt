/*
 * Connects the Tappx network to the mediation layer: it records initialization in a flag and
 * builds banner, interstitial and rewarded adapters from parsed load parameters. Initialization
 * needs no parameters and cannot fail. Adapter creation does not check the flag, so adapters can
 * be built before initialize runs. Each create method parses params the same way and hands any
 * parse error straight back to the caller instead of building an adapter.
 */
package com.drabenex.xmediator.mediation.tappx

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.mediation.TappxBannerAdapter
import com.drabenex.xmediator.mediation.tappx.mediation.TappxInterstitialAdapter
import com.drabenex.xmediator.mediation.tappx.mediation.TappxRewardedAdapter
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class XMediatorTappxMediationNetwork() : MediationNetwork {
    /**
     * Atomic so that calls from different coroutines or threads see the latest value; it is only
     * ever set to true.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    override suspend fun initialize(
        params: Map<String, Any?>?,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Sets the flag without reading params or touching the SDK, so repeated calls simply
        // succeed again.
        initialized.set(true)
        return success(Unit)
    }

    override suspend fun isInitialized(
        params: Map<String, Any?>?,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Reports the flag set by initialize, which stays false until initialize has run at least
        // once.
        return success(initialized.get())
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any?>?,
        application: Application,
        activityRef: WeakReference<Activity?>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Null params become an empty map so that parsing decides how missing values are reported;
        // an Error result returns early, and a Success result unwraps the parsed parameters.
        val loadParams = when (val either = TappxLoadParams.fromParams(params ?: emptyMap())) {
            is Either.Error -> return error(either.error)
            is Either.Success -> either.value
        }
        return success(
            TappxBannerAdapter(
                tappxLoadParams = loadParams,
                bannerSize = size,
                applicationContext = application.applicationContext
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>?,
        application: Application,
        activityRef: WeakReference<Activity?>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Uses the same parsing as the banner path; only the adapter type that gets built differs.
        val loadParams = when (val either = TappxLoadParams.fromParams(params ?: emptyMap())) {
            is Either.Error -> return error(either.error)
            is Either.Success -> either.value
        }
        return success(TappxInterstitialAdapter(loadParams, application.applicationContext))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>?,
        application: Application,
        activityRef: WeakReference<Activity?>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams = when (val either = TappxLoadParams.fromParams(params ?: emptyMap())) {
            is Either.Error -> return error(either.error)
            is Either.Success -> either.value
        }
        return success(TappxRewardedAdapter(loadParams, application.applicationContext))
    }
}
