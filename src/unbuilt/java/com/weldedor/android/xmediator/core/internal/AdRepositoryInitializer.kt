/*
 * Sets up ad repositories at startup from a set of per-format configurations. It first records the
 * list of configured formats, then stores each format's configuration and passes it to the
 * repository for that format. Phone-variant banner configurations are first resolved to the
 * device's banner size, or forced to Phone by a toggle. The opposite Phone/Tablet variant then
 * gets a copy that has no primary entries. A null input records an empty format list and stops.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdRepositoryInitializer(
    private val repositoryFactory: RepositoryFactory,
    private val sizeProvider: BannerSizeResolver2,
    private val statusReporter: AdRepository
) {

    internal suspend fun initialize(configurations: AdRepoConfigs?) {
        if (configurations == null) {
            XMediatorLogger.info(tag = AdLogUtils.adRepoTag) { noConfigurationMessage() }
            statusReporter.storeAll(emptyList())
            return
        }
        // The list holds formats as configured, so a Phone banner appears here even when it
        // resolves to Tablet.
        val formatList = configurations.adTypeConfigs.map { it.format }
        statusReporter.storeAll(formatList)

        XMediatorLogger.info(tag = AdLogUtils.adRepoTag) { initializingMessage(configurations) }
        // The size is resolved once and reused for every Phone banner configuration in the loop.
        val bannerSize = if (XMediatorToggles.isAdRepositoryForceBannerSizePhoneEnabled()) {
            Banner.Size.Phone
        } else {
            sizeProvider.getBannerSize()
        }
        for (adConfig in configurations.adTypeConfigs) {
            // Only Phone-variant banners go through size resolution. The continue skips the
            // default path, so the config is stored only under the resolved format.
            if (adConfig.format is AdFormat3.Banner && (adConfig.format as AdFormat3.Banner).variant == AdFormat3.BannerVariant.Phone) {
                loadAdForSize(adConfig, bannerSize)
                continue
            }
            statusReporter.storeValue(adConfig.format, adConfig)
            repositoryFactory.repositoryFor(adConfig.format).saveAd(adConfig)
        }
    }

    private suspend fun loadAdForSize(
        adConfig: AdConfiguration,
        size: Banner.Size
    ) {
        // Adaptive keeps its maxWidth in the variant, so repositories are keyed by that width too.
        val variant = when (size) {
            Banner.Size.Phone -> AdFormat3.BannerVariant.Phone
            Banner.Size.Tablet -> AdFormat3.BannerVariant.Tablet
            Banner.Size.Mrec -> AdFormat3.BannerVariant.Mrec
            is Banner.Size.Adaptive -> AdFormat3.BannerVariant.Adaptive(size.maxWidth)
        }
        val format = AdFormat3.Banner(variant)
        statusReporter.storeValue(format, adConfig)
        repositoryFactory.repositoryFor(format).saveAd(adConfig)
        // The other banner variant gets a copy whose entries are all moved to the fallback list
        val secondaryVariant = if (variant == AdFormat3.BannerVariant.Tablet) {
            AdFormat3.BannerVariant.Phone
        } else {
            AdFormat3.BannerVariant.Tablet
        }
        val secondaryFormat = AdFormat3.Banner(secondaryVariant)
        // Example: entries [A, B] and fallback [C] become entries [] and fallback [C, A, B]. Its
        // format field keeps the original value, not secondaryFormat.
        val invalidAdConfig = AdConfiguration(
            entries = emptyList(),
            fallbackEntries = adConfig.fallbackEntries + adConfig.entries,
            settings = adConfig.settings,
            policy = adConfig.policy,
            metadata = adConfig.metadata,
            format = adConfig.format
        )
        statusReporter.storeValue(secondaryFormat, invalidAdConfig)
        repositoryFactory.repositoryFor(secondaryFormat).saveAd(invalidAdConfig)
    }

    companion object {
        /**
         * These builders run only inside the lazy logger lambdas.
         */
        private fun noConfigurationMessage(): String =
            "No Ad Repository Configurations found."

        private fun initializingMessage(configurations: AdRepoConfigs): String =
            "Initializing Ad Repository with configuration: $configurations"
    }

}
