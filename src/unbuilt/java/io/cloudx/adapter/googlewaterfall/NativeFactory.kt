/*
 * Builds a Google waterfall native adapter for each request and passes on the params' context as
 * the activity context, along with the markup, server extras, listener and logger.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterParams

@Keep
object NativeFactory : CloudXNativeAdAdapterFactory() {
    override fun create(params: CloudXNativeAdAdapterParams): CloudXNativeAdAdapter = GoogleWaterfallNativeAdapter(
        activityContext = params.context,
        adm = params.adm,
        details = params.serverExtras,
        listener = params.listener,
        l = params.logger,
    )
}
