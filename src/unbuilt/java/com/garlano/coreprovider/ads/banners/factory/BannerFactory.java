package com.garlano.coreprovider.ads.banners.factory;

import com.garlano.coreprovider.ads.banners.BannerAdProvider;
import com.garlano.coreprovider.ads.banners.BannerConfig;

import java.util.List;

/**
 * Interface for creating banners dynamically.
 */
public interface BannerFactory {

    // Default-argument bridge: bit 4 of the mask leaves the ad unit id out.
    static BannerAdProvider createBanner$default(BannerFactory factory, String configIdentifier,
            BannerConfig bannerConfig, String defaultAdUnitId, int mask, Object handler) {
        // A non-null handler means a super call, which this bridge cannot serve.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createBanner");
        }
        // With bit 4 set, null replaces defaultAdUnitId; mask 5 drops it too, since 5 & 4 is 4.
        return factory.createBanner(configIdentifier, bannerConfig, (mask & 4) != 0 ? null : defaultAdUnitId);
    }

    /**
     * Creates a new banner instance with the given configuration.
     *
     * @param configIdentifier The identifier of the configuration
     * @param bannerConfig The configuration for this banner
     * @param defaultAdUnitId The fallback ad unit ID
     * @return The created banner provider
     */
    BannerAdProvider createBanner(
            String configIdentifier,
            BannerConfig bannerConfig,
            String defaultAdUnitId
    );

    List getCachedBanners();

    List getConfigurations();

    /**
     * Takes basic and advanced configuration lists in one call.
     */
    void updateConfigurations(
            List basicConfigs,
            List advancedConfigs
    );
}
