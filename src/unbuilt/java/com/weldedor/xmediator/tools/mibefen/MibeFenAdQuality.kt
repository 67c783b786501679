/*
 * Acts as the MibeFen ad quality service. initialize parses the service params, applies them to
 * MibeFenToggles and then starts MibeFen through MibeFenInitializer. monitor picks a monitor for
 * each ad by its type. monitor depends on initialize having worked: until MibeFen reports itself
 * initialized, every ad gets an EmptyAdQualityAdMonitor.
 */
package com.weldedor.xmediator.tools.mibefen

import android.content.Context
import com.mibefen.sdk.engine.MibeFen
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.mibefen.initialization.MibeFenInitParams
import com.weldedor.xmediator.tools.mibefen.initialization.MibeFenInitializer
import com.weldedor.xmediator.tools.mibefen.utils.MibeFenToggles

class MibeFenAdQuality : AdQualityService {

    override val adapterVersion: String get() = "2.36.1.0"

    override val sdkVersion: String get() = "2.36.1"

    override suspend fun initialize(
        applicationContext: Context,
        configuration: AdQualityServiceConfiguration
    ): Either<AdapterLoadError, Unit> {
        XMediatorLogger.info(Category.MibeFen) { "Called MibeFenAdQualityService#initialize for SDK version $sdkVersion and adapter version $adapterVersion" }
        // A parse failure returns straight away, so neither the toggles nor the initializer run
        // with bad params.
        val initParams = when (val parsed = MibeFenInitParams.parse(configuration.params)) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        // Applied before initialization so monitors created later read the same toggles, such as
        // MibeFenToggles.isEnabled().
        MibeFenToggles.applyInitParams(initParams)
        return MibeFenInitializer.instance.initialize(initParams, applicationContext)
    }

    /**
     * The check runs on each call, so an ad monitored before initialization finishes keeps its
     * empty monitor even after MibeFen is ready.
     */
    override fun monitor(ad: AdQualityAdInfo): AdQualityAdMonitor = if(!MibeFen.isInitialized()) {
        XMediatorLogger.info(Category.MibeFen) { "MibeFen not initialized, returning empty monitor for ad: $ad" }
        EmptyAdQualityAdMonitor()
    } else when (ad.adType) {
        AdType.NATIVE -> NativeAdMonitor(ad)
        AdType.INTERSTITIAL -> InterstitialAdMonitor(ad)
        AdType.REWARDED -> RewardedAdMonitor(ad)
        AdType.BANNER -> BannerAdMonitor(ad)
        // App open ads and any other type fall back to the empty monitor, which lets the ad show
        // and leaves its listener as it is.
        AdType.APP_OPEN -> {
            XMediatorLogger.info(Category.MibeFen) { "Empty monitor for unsupported app open" }
            EmptyAdQualityAdMonitor()
        }
        else -> {
            XMediatorLogger.info(Category.MibeFen) { "Empty monitor for unknown ad type: ${ad.adType}" }
            EmptyAdQualityAdMonitor()
        }
    }
}
