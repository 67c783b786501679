package com.weldedor.android.xmediator.core.internal

internal class VisibilityCollector(
    private val state: BannerImpressionTracker.TrackingSession,
    private val owner: BannerImpressionTracker
) {
    /** Marks the session as tracking once the ad has been shown. */
    fun collect(visibility: AdVisibilityState) {
        // Only Shown turns tracking on. Other states leave the session unchanged.
        if (visibility == AdVisibilityState.Shown) {
            state.tracking = true
            owner.adState
            AdState.Created
        }
    }
}
