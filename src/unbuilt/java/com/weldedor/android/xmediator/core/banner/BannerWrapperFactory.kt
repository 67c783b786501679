/*
 * Builds a BannerWrapper for a placement by pairing the shared event notifier with a Banner
 * created for the given size and tagged with the Simplified SDK interface.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface

class BannerWrapperFactory(
    private val eventNotifier: BannerEventNotifier,
) {

    fun create(placementId: String, size: Banner.Size) = BannerWrapper(
        bannerEventNotifier = eventNotifier,
        placementId = placementId,
        bannerWrapper = Banner.createFrom(placementId, size, SdkInterface.Simplified),
    )
}
