/*
 * Builds a Google waterfall interstitial adapter for each request and passes on the SDK params'
 * markup, server extras, listener and logger as they are.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter = GoogleWaterfallInterstitialAdapter(
        adm = params.adm,
        details = params.serverExtras,
        listener = params.listener,
        l = params.logger,
    )
}
