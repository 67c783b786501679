/*
 * Entry point that reports whether ads are enabled and creates the ad use case.
 */
package com.garlano.ituner.ad.usecase

import android.app.Application
import android.os.Bundle
import com.garlano.ituner.ad.AdsImplementation

object AdsUseCases {

    /**
     * Whether ads are enabled
     */
    fun isAdsEnabled(): Boolean {
        return true
    }

    internal fun createAdsUseCase(
        application: Application,
        bundle: Bundle?,
        mibeFenApiKey: String,
        adsImplementation: AdsImplementation
    ): AdUseCase {
        // Each call builds a new AdsUseCaseImpl; nothing is cached here.
        return AdsUseCaseImpl(application, bundle, mibeFenApiKey, adsImplementation)
    }

}
