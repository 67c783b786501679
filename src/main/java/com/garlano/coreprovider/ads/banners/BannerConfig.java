/*
 * Declares a banner's enabled flag and its refresh interval in milliseconds.
 */
package com.garlano.coreprovider.ads.banners;

public interface BannerConfig {
    boolean isEnabled();
    long getRefreshIntervalMillis();
}
