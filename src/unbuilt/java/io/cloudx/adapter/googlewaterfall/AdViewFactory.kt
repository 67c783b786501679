/*
 * Turns the SDK's ad-view creation params into a GoogleWaterfallAdViewAdapter, passing adm, server
 * extras, listener and logger through unchanged.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
internal object AdViewFactory : CloudXAdViewAdapterFactory() {
    /**
     * Each call builds a new adapter, and the dispatcher and grace period keep their defaults.
     */
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter = GoogleWaterfallAdViewAdapter(
        adm = params.adm,
        serverExtras = params.serverExtras,
        listener = params.listener,
        logger = params.logger,
    )
}
