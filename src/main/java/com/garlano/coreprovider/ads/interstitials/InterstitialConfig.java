/*
 * Declares interstitial settings: enable and preload flags, a millisecond timeout, a priority, a
 * placement mode and configurations.
 */
package com.garlano.coreprovider.ads.interstitials;

import java.util.List;

public interface InterstitialConfig {
    boolean isEnabled();
    long getTimeoutMillis();
    int getPriority();
    CombineMode getPlacement();
    List getConfigurations();

    boolean isPreloadEnabled();
}
