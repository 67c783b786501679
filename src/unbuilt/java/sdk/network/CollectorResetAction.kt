package sdk.network

import sdk.network.data.manager.CollectionManager

/**
 * Resets the collectors relevant to [collectorType] when [resetAll] is set.
 *
 * - WIFI: location, Wi-Fi, mobile and voice call collectors.
 * - MOBILE: mobile and voice call collectors.
 */
class CollectorResetAction(
    private val resetAll: Boolean,
    private val collectorType: CollectorType
) {
    /**
     * Resets run one after another, so if one throws, the collectors after it are not reset.
     */
    suspend fun run() {
        // Without resetAll nothing is reset, whatever the collectorType.
        if (!resetAll) return
        when (collectorType) {
            CollectorType.WIFI -> {
                CollectionManager.locationCollector.reset()
                CollectionManager.wiFiCollector.reset()
                CollectionManager.mobileCollector.reset()
                CollectionManager.voiceCallCollector.reset()
            }
            CollectorType.MOBILE -> {
                CollectionManager.mobileCollector.reset()
                CollectionManager.voiceCallCollector.reset()
            }
        }
    }
}
