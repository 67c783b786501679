/*
 * Builds a ServerBidderAdapter that asks the Unity Ads SDK for a bidder token of one ad format and
 * returns it as a server parameter. getServerParams suspends through wrapCallback, requestToken
 * starts UnityAds.getToken, and the SDK callback goes to onTokenReceived. On either branch,
 * onTokenReceived resumes the continuation once, with an error or with a success. The format and
 * extras captured at creation are reused on every call.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.unity3d.ads.AdFormat
import com.unity3d.ads.TokenConfiguration
import com.unity3d.ads.UnityAds

internal class BidderTokenProvider {

    fun createServerBidderToken(
        adFormat: AdFormat,
        extras: Map<String, Any> = emptyMap()
    ): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            /**
             * Each call starts a fresh token request; no token is cached between calls.
             */
            override suspend fun getServerParams() =
                wrapCallback { continuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>> ->
                    requestToken(adFormat, extras, continuation)
                }

            private fun requestToken(
                adFormat: AdFormat,
                extras: Map<String, Any>,
                continuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>
            ) {
                UnityAds.getToken(
                    TokenConfiguration(adFormat, extras)
                ) { token ->
                    onTokenReceived(continuation, token)
                }
            }

            private fun onTokenReceived(
                continuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>,
                token: String?
            ) {
                // A null, empty or whitespace-only token is treated as a failure and reported as
                // RequestFailed named TOKEN_GENERATION_FAILED, so a blank value is never passed on
                // as a bid parameter.
                if (token.isNullOrBlank()) {
                    XMediatorLogger.error(Category.toLoggerCategory()) { tokenFailedMessage() }
                    continuation.resume(
                        error(
                            AdapterLoadError.RequestFailed(
                                errorName = "TOKEN_GENERATION_FAILED"
                            )
                        )
                    )
                } else {
                    // The full token text is written to the debug log.
                    XMediatorLogger.debug(Category.toLoggerCategory()) { tokenReceivedMessage(token) }
                    // The token is placed under the single key buyer_uid, so a token "abc" yields
                    // server params {buyer_uid=abc}.
                    continuation.resume(
                        success(
                            ServerBidderAdapterResponse(
                                mapOf("buyer_uid" to token)
                            )
                        )
                    )
                }
            }

            private fun tokenReceivedMessage(token: String): String =
                "Bidder Token received: $token"

            private fun tokenFailedMessage(): String =
                "Bidder Token generation failed: null or blank token received"
        }
    }
}
