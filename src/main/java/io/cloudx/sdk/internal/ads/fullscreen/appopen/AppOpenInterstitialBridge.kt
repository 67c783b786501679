/*
 * Adapts an app-open listener into an interstitial listener. Each of the six callbacks is
 * forwarded unchanged, with the same error and extra-info bundle. This lets an interstitial
 * adapter report to code that expects app-open callbacks.
 */
package io.cloudx.sdk.internal.ads.fullscreen.appopen

import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener

/**
 * this@asInterstitialAdapterListener is the receiving app-open listener; the returned object holds
 * no state of its own.
 */
internal fun CloudXAppOpenAdapterListener.asInterstitialAdapterListener(): CloudXInterstitialAdapterListener =
    object : CloudXInterstitialAdapterListener {
        override fun onAdClicked(extraInfo: Bundle?) {
            this@asInterstitialAdapterListener.onAdClicked(extraInfo)
        }

        override fun onAdDisplayed(extraInfo: Bundle?) {
            this@asInterstitialAdapterListener.onAdDisplayed(extraInfo)
        }

        override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
            this@asInterstitialAdapterListener.onAdError(error, extraInfo)
        }

        override fun onAdHidden(extraInfo: Bundle?) {
            this@asInterstitialAdapterListener.onAdHidden(extraInfo)
        }

        override fun onAdImpression(extraInfo: Bundle?) {
            this@asInterstitialAdapterListener.onAdImpression(extraInfo)
        }

        override fun onAdLoaded(extraInfo: Bundle?) {
            this@asInterstitialAdapterListener.onAdLoaded(extraInfo)
        }
    }
