/*
 * Adds the HyBid request signal to the CloudX bid request as a bid token, along with the network
 * SDK version. When no usable token can be obtained, it reports failure through the listener
 * instead. It declares that it may run on any thread.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError

import net.pubnative.lite.sdk.HyBid

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.ANY

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        // runCatching stops an exception from the signal call from reaching the caller; the
        // exception is logged and then handled like a missing token.
        val bidTokenResult = runCatching {
            HyBid.getEncodedCustomRequestSignalData()
        }

        bidTokenResult.exceptionOrNull()?.let { throwable ->
            logger.e("Failed to collect request signal: ${throwable.message}")
        }

        val bidToken = bidTokenResult.getOrNull()
        // A failed call gives null, and both null and a blank string end here, so onExtrasProvided
        // only ever receives a non-blank token.
        if (bidToken.isNullOrBlank()) {
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Request signal is null or empty"),
            )
            return
        }

        params.listener.onExtrasProvided(
            mapOf(
                "bid_token" to bidToken,
                "sdk_version" to AdapterUtils.sdkVersion(),
            ),
        )
    }
}
