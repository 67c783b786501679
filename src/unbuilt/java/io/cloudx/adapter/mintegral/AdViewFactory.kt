/*
 * Creates a new MintegralAdViewAdapter for each CloudX ad view request by mapping the request
 * parameters onto its constructor; the object keeps no state between calls.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
internal object AdViewFactory : CloudXAdViewAdapterFactory() {

    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter {
        // serverExtras becomes serverDataJson and adm becomes bidPayload, while context, size,
        // listener and logger pass through unchanged.
        return MintegralAdViewAdapter(
            context = params.context,
            serverDataJson = params.serverExtras,
            bidPayload = params.adm,
            requestedSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger,
        )
    }

}
