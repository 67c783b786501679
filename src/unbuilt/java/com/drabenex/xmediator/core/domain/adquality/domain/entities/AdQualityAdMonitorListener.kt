package com.drabenex.xmediator.core.domain.adquality.domain.entities

/**
 * Both methods have empty default bodies, so implementers override only what they need. The
 * two-argument form forwards to the deprecated one, so older single-argument overrides still get
 * called.
 */
interface AdQualityAdMonitorListener {
    /**
     * Notifies that an ad was blocked on ad quality.
     * Override this method from the adapter to notify about a quality on the ad.
     * @param ad The blocked [AdQualityAdInfo].
     */
    @Deprecated("Use onAdBlocked(ad, blockedInfo) instead")
    fun onAdBlocked(ad: AdQualityAdInfo) {
    }

    /**
     * Notifies that an ad was blocked on ad quality.
     * Override this method from the adapter to notify about a quality on the ad.
     * @param ad The blocked [AdQualityAdInfo].
     * @param blockedInfo The blocked [AdQualityAdBlockedInfo] that specifies the quality on the ad.
     */
    fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        //For backwards compatibility. Should be called by AdQualityService implementations.
        onAdBlocked(ad)
    }
}
