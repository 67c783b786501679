/*
 * Wraps the static app-open, interstitial and rewarded preloaders from Google Mobile Ads as
 * GmaPreloaderFacade objects by passing their methods into LegacyPreloaderFacade. Each factory
 * call builds a new facade, but every facade of one ad format forwards to the same static methods,
 * so their state is shared rather than held per facade.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.appopen.AppOpenAdPreloader
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAdPreloader

import io.cloudx.adapter.googlecommon.GmaPreloaderFacade

/**
 * Exposes the public static preloaders
 * (AppOpenAdPreloader / InterstitialAdPreloader / RewardedAdPreloader) as a
 * GmaPreloaderFacade.
 */
internal fun appOpenPreloaderFacade(): GmaPreloaderFacade = LegacyPreloaderFacade(
    start = AppOpenAdPreloader::start,
    isAdAvailable = AppOpenAdPreloader::isAdAvailable,
    pollAd = AppOpenAdPreloader::pollAd,
    destroy = AppOpenAdPreloader::destroy,
    destroyAll = AppOpenAdPreloader::destroyAll,
)

/**
 * Uses the same five-method mapping as the app-open facade, pointed at InterstitialAdPreloader.
 */
internal fun interstitialPreloaderFacade(): GmaPreloaderFacade = LegacyPreloaderFacade(
    start = InterstitialAdPreloader::start,
    isAdAvailable = InterstitialAdPreloader::isAdAvailable,
    pollAd = InterstitialAdPreloader::pollAd,
    destroy = InterstitialAdPreloader::destroy,
    destroyAll = InterstitialAdPreloader::destroyAll,
)

/**
 * Uses the same mapping again, pointed at RewardedAdPreloader.
 */
internal fun rewardedPreloaderFacade(): GmaPreloaderFacade = LegacyPreloaderFacade(
    start = RewardedAdPreloader::start,
    isAdAvailable = RewardedAdPreloader::isAdAvailable,
    pollAd = RewardedAdPreloader::pollAd,
    destroy = RewardedAdPreloader::destroy,
    destroyAll = RewardedAdPreloader::destroyAll,
)
