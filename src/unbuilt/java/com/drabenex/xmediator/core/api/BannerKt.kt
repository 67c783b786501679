package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.getMediationKey
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.AdRequest2
import com.weldedor.android.xmediator.core.internal.ViewabilityConfig
import com.weldedor.android.xmediator.core.internal.ViewabilityConfigService

/**
 * Formats a [ViewabilityConfig] into a human-readable string for debug logging.
 */
fun describeViewabilityConfiguration(b: ViewabilityConfig): String {
    return "ViewabilityConfiguration from service $b"
}

/**
 * Determines whether impressions should be tracked by callback for a given load request,
 * based on the viewability configuration returned by [viewabilityConfigurationService].
 *
 * @return the configuration's `impressionCallbackEnabled` flag.
 */
fun AdRequest2.useImpressionCallback(viewabilityConfigurationService: ViewabilityConfigService): Boolean {
    // The ad type's default configuration is used when adDetails() is null. Because the elvis
    // applies to the whole let result, it is also used if the per-network lookup returns null.
    val getConfiguration =  adDetails()?.let {
        viewabilityConfigurationService.getConfiguration(
            adType,
            getMediationKey(it),
            it.adUnitId(),
            getNetworkName(it),
        )
    } ?: viewabilityConfigurationService.getDefaultConfiguration(adType)

    // The resolved configuration is logged before its flag is returned.
    XMediatorLogger.debug(category = Category.banner) { describeViewabilityConfiguration(getConfiguration) }

    return getConfiguration.impressionCallbackEnabled
}
