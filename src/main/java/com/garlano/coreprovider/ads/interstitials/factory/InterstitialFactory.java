package com.garlano.coreprovider.ads.interstitials.factory;

import com.garlano.coreprovider.ads.interstitials.InterstitialAd2;
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig;

import java.util.List;

/**
 * Interface for creating interstitials dynamically.
 */
public interface InterstitialFactory {

    // Default-argument bridge: bit 4 of the mask leaves the ad unit id out.
    static InterstitialAd2 createInterstitial$default(InterstitialFactory factory, String configIdentifier,
            InterstitialConfig interstitialConfig, String adUnitId, int mask, Object handler) {
        // A non-null handler means a super call, which this bridge cannot serve.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createInterstitial");
        }
        // With bit 4 set, null replaces adUnitId; mask 5 drops it too, since 5 & 4 is 4.
        return factory.createInterstitial(configIdentifier, interstitialConfig, (mask & 4) != 0 ? null : adUnitId);
    }

    /**
     * Creates a new interstitial instance with the given configuration.
     *
     * @param configIdentifier The identifier of the configuration
     * @param interstitialConfig The configuration for this interstitial
     * @param adUnitId The fallback ad unit ID
     * @return The created InterstitialAd2
     */
    InterstitialAd2 createInterstitial(String configIdentifier, InterstitialConfig interstitialConfig, String adUnitId);
    
    List getConfigurations();
    
    List getCachedInterstitials();
}
