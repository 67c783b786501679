/*
 * Creates a new banner adapter for each request, passing the context, ad markup, size, listener
 * and logger from the CloudX params into AdViewAdapter.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory() {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter {
        return AdViewAdapter(
            context = params.context,
            adMarkup = params.adm,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger,
        )
    }
}
