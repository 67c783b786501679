/*
 * Builds a new VerveNativeAdapter for each native request, passing the context, the ad markup as
 * bid payload, the listener and the logger from the CloudX params.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams

@Keep
object NativeFactory : CloudXNativeAdAdapterFactory() {
    override fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter {
        return VerveNativeAdapter(
            context = params.context,
            bidPayload = params.adm,
            listener = params.listener,
            logger = params.logger,
        )
    }
}
