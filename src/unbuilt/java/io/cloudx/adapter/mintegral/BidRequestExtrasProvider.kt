/*
 * Supplies a bid token to CloudX before a bid request. It first checks isMintegralSdkInitialized,
 * then asks BidManager for a buyer UID filtered by ad type, and reports the result to the
 * listener. On success the listener gets a Bundle holding the UID under bid_token. An
 * uninitialized SDK, an empty UID and a thrown exception each end in onExtrasProvisionFailed, each
 * with its own CloudX error code.
 */
package io.cloudx.adapter.mintegral

import android.os.Bundle

import androidx.annotation.Keep

import com.mbridge.msdk.mbbid.out.BidConstants
import com.mbridge.msdk.mbbid.out.BidManager

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement

/**
 * Mintegral bid-token provider.
 *
 * Wraps `BidManager.getBuyerUid(context, filter)` with an ad-type-specific filter keyed on
 * `BidConstants.BID_FILTER_KEY_AD_TYPE` and hands the result to CloudX under the `bid_token` key.
 */
@Keep
internal object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    override val extrasThreadRequirement: CloudXAdapterThreadRequirement
        get() = CloudXAdapterThreadRequirement.BACKGROUND

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger

        // Fails fast with ADAPTER_NOT_INITIALIZED and returns before BidManager is touched, so no
        // token is requested while the SDK is not ready.
        if (!isMintegralSdkInitialized()) {
            logger.e("Mintegral SDK not initialized, cannot get bid token")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "Mintegral SDK not initialized",
                )
            )
            return
        }

        // The CloudX format is converted once here, and the converted value is both logged and
        // used as the ad-type filter value.
        val bidAdType = params.adFormat.toMintegralBidAdType()
        logger.d("Requesting Mintegral buyer UID for format ${params.adFormat.name} (adType=$bidAdType)")

        try {
            val filter = mapOf<String, Any>(
                BidConstants.BID_FILTER_KEY_AD_TYPE to bidAdType,
            )
            val buyerUid = BidManager.getBuyerUid(params.context.applicationContext, filter)
            // A null or empty UID is reported as ADAPTER_INTERNAL_ERROR instead of being passed on
            // as an empty bid_token.
            if (buyerUid.isNullOrEmpty()) {
                logger.w("Mintegral bid token is null or empty")
                params.listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Mintegral bid token is null or empty",
                    )
                )
                return
            }

            logger.d("Bid token collected successfully")
            val extras = Bundle().apply {
                putString("bid_token", buyerUid)
            }
            params.listener.onExtrasProvided(extras)
        } catch (e: Exception) {
            logger.e("Failed to get Mintegral buyer UID", e)
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                    "Failed to get Mintegral buyer UID",
                    e,
                )
            )
        }
    }
}
