/*
 * Builds a new VerveInterstitialAdapter for each interstitial request, passing it the context, the
 * bid's ad markup as payload, the listener and the logger from the CloudX params.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory() {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return VerveInterstitialAdapter(
            context = params.context,
            bidPayload = params.adm,
            listener = params.listener,
            logger = params.logger,
        )
    }
}
