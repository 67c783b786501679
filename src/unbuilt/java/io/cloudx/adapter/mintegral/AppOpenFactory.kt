/*
 * Creates a new MintegralAppOpenAdapter for each CloudX app-open request, forwarding only the
 * server extras, ad markup, listener and logger; it passes no context and no size.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAppOpenAdapter
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterFactory
import io.cloudx.sdk.adapter.CloudXAppOpenAdapterParams

@Keep
internal object AppOpenFactory : CloudXAppOpenAdapterFactory() {

    override fun create(params: CloudXAppOpenAdapterParams): CloudXAppOpenAdapter {
        return MintegralAppOpenAdapter(
            serverDataJson = params.serverExtras,
            bidPayload = params.adm,
            listener = params.listener,
            logger = params.logger,
        )
    }
}
