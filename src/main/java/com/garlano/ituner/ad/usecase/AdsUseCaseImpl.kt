/*
 * Concrete ad use case that hands its arguments to BaseAdsUseCase, together with the network
 * factory map that AdNetworkMapper builds for the chosen implementation.
 */
package com.garlano.ituner.ad.usecase

import android.app.Application
import android.os.Bundle
import com.garlano.ituner.ad.AdsImplementation

internal class AdsUseCaseImpl(
    application: Application,
    bundle: Bundle?,
    mibeFenApiKey: String,
    adsImplementation: AdsImplementation
) : BaseAdsUseCase(
    application,
    bundle,
    mibeFenApiKey,
    AdNetworkMapper.createNetworkMap(application, adsImplementation),
    adsImplementation
)
