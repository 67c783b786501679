/*
 * Turns the SDK's app-open creation params into a GoogleWaterfallAppOpenAdapter, passing adm,
 * server extras, listener and logger through unchanged.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterFactory
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterParams

@Keep
internal object AppOpenFactory : CloudXAppOpenAdapterFactory() {
    /**
     * Builds a fresh adapter on every call, and this object caches nothing between calls.
     */
    override fun create(params: CloudXAppOpenAdapterParams): CloudXAppOpenAdapter = GoogleWaterfallAppOpenAdapter(
        adm = params.adm,
        serverExtras = params.serverExtras,
        listener = params.listener,
        logger = params.logger,
    )
}
