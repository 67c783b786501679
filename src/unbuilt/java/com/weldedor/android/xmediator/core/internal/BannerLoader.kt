/*
 * Builds a banner adapter for one waterfall entry. It asks the given AdapterFactory for a banner
 * adapter of the stored size and passes along the request params, the application and a weak
 * reference to the current activity. A creation error is returned unchanged, and a success is
 * wrapped so the caller gets a Loadable.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * The size is fixed at construction and applies to every adapter this loader creates.
 */
internal class BannerLoader(private val size: Banner.Size) : AdapterLoader {
    override suspend fun loadAdapter(
        adapterFactory: AdapterFactory,
        request: WaterfallAdapterConfiguration,
        application: Application,
        currentActivity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        when (val bannerAdapterCreationResult = adapterFactory
            .createBannerAdapter(size, request.params, application, currentActivity)) {
            is Either.Error -> error(bannerAdapterCreationResult.error)
            is Either.Success -> success(BannerAdapterWrapper(bannerAdapterCreationResult.value))
        }
}
