/*
 * Chooses the status provider for an ad placement. With no SdkConfig entry for the placement, the
 * shared remote status loader from ServiceLocator is returned as is. Otherwise an InstanceCache is
 * built from three parts: a ComparableQueue picked by placement kind and size, the shared batch
 * queue, and the cached entry. The queues live in the companion object, so every factory instance
 * hands out the same queue for the same kind.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native

internal class AdConfigFactory(configurationSource: ConfigurationSource) {

    /**
     * Example: a Banner placement of size Tablet with a cached entry yields an InstanceCache whose
     * remotePlacement is bannerTabletConfig. The same call with no cached entry returns the remote
     * status loader and builds no queue.
     */
    fun resolveConfig(placement: AdPlacement): SelectorStatusProvider {
        // A null at any link in the chain takes the early return: no ad configs, no placement map,
        // or no entry for this placement.
        val cachedConfig = SdkConfig.adConfigs?.placementConfigs?.get(placement)
            ?: return ServiceLocator.remoteStatusLoader.value

        val baseConfig = when (placement) {
            is AdPlacement.Fullscreen -> {
                when (placement.type) {
                    AdPlacement.FullscreenType.AppOpen -> appOpenConfig
                    AdPlacement.FullscreenType.Interstitial -> interstitialConfig
                    AdPlacement.FullscreenType.Rewarded -> rewardedConfig
                }
            }
            is AdPlacement.Banner -> {
                // Phone, Tablet and Mrec are matched as single values, while Adaptive is matched
                // by type, so adaptive banners of any dimensions share bannerAdaptiveConfig.
                when (placement.size) {
                    BannerSize.Phone -> bannerPhoneConfig
                    BannerSize.Tablet -> bannerTabletConfig
                    BannerSize.Mrec -> bannerMrecConfig
                    is BannerSize.Adaptive -> bannerAdaptiveConfig
                }
            }
            is AdPlacement.NativeAd -> {
                when (placement.size) {
                    Native.Size.COMPACT -> nativeCompactConfig
                    Native.Size.STANDARD -> nativeStandardConfig
                }
            }
        }

        // Each call creates a new InstanceCache, but the queue passed as remotePlacement is the
        // shared lazy instance.
        return InstanceCache(
            remotePlacement = baseConfig,
            repository = ServiceLocator.batchQueue.value,
            localPlacement = cachedConfig.value
        )
    }

    companion object {

        /**
         * Each queue is built on first access through Kotlin's synchronized lazy and then kept for
         * the life of the class.
         */
        private val interstitialConfig by lazy {
            createInterstitialConfig()
        }

        private val rewardedConfig by lazy {
            createRewardedConfig()
        }

        private val appOpenConfig by lazy {
            createAppOpenConfig()
        }

        private val bannerPhoneConfig by lazy {
            createBannerPhoneConfig()
        }

        private val bannerTabletConfig by lazy {
            createBannerTabletConfig()
        }

        private val bannerMrecConfig by lazy {
            createBannerMrecConfig()
        }

        private val bannerAdaptiveConfig by lazy {
            createBannerAdaptiveConfig()
        }

        private val nativeCompactConfig by lazy {
            createNativeCompactConfig()
        }

        private val nativeStandardConfig by lazy {
            createNativeStandardConfig()
        }

        private fun createInterstitialConfig(): ComparableQueue<in Any> =
            ComparableQueue("Interstitial_Config")

        private fun createRewardedConfig(): ComparableQueue<in Any> =
            ComparableQueue("Rewarded_Config")

        private fun createAppOpenConfig(): ComparableQueue<in Any> =
            ComparableQueue("AppOpen_Config")

        private fun createBannerPhoneConfig(): ComparableQueue<in Any> =
            ComparableQueue("BannerPhone_Config")

        private fun createBannerTabletConfig(): ComparableQueue<in Any> =
            ComparableQueue("BannerTablet_Config")

        private fun createBannerMrecConfig(): ComparableQueue<in Any> =
            ComparableQueue("BannerMrec_Config")

        private fun createBannerAdaptiveConfig(): ComparableQueue<in Any> =
            ComparableQueue("BannerAdaptive_Config")

        private fun createNativeCompactConfig(): ComparableQueue<in Any> =
            ComparableQueue("Native_Compact_Config")

        private fun createNativeStandardConfig(): ComparableQueue<in Any> =
            ComparableQueue("Native_Standard_Config")
    }
}
