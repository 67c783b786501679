/*
 * Turns MobileFuse token-generation callbacks into the result of a suspended bidding request. Each
 * callback resumes the held continuation with an Either value. A generated token becomes a
 * successful server-bidder response. A failure becomes an AdapterLoadError carrying the SDK's
 * message.
 */
package com.weldedor.xmediator.mediation.mobile_fuse.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.mobilefuse.sdk.internal.TokenGeneratorListener

/**
 * Wraps the continuation of the coroutine waiting for a token, so that the SDK's callback style
 * can feed a suspend function.
 */
internal class BidTokenListener(
    private val continuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>
) : TokenGeneratorListener {

    override fun onTokenGenerated(token: String) {
        XMediatorLogger.debug(Category.mobileFuse) { tokenGeneratedLogMessage(token) }
        // The token is passed on as the buyer_uid entry of the bid response. For example, token
        // "abc" yields bidResponse {"buyer_uid": "abc"}.
        continuation.resume(
            success(
                ServerBidderAdapterResponse(
                    bidResponse = mapOf("buyer_uid" to token)
                )
            )
        )
    }

    override fun onTokenGenerationFailed(errorMessage: String) {
        XMediatorLogger.error(Category.mobileFuse) { tokenFailedLogMessage(errorMessage) }
        // Failure is delivered as Either's error side, not thrown, so the caller can branch on it.
        // The SDK text becomes the reason under the fixed name TOKEN_GENERATION_FAILED.
        continuation.resume(
            error(
                AdapterLoadError.RequestFailed(
                    errorName = "TOKEN_GENERATION_FAILED",
                    reason = errorMessage
                )
            )
        )
    }

    /**
     * Message builders are called only from inside the lambdas handed to XMediatorLogger.
     */
    private companion object {
        fun tokenGeneratedLogMessage(token: String): String = "Generated token: $token"
        fun tokenFailedLogMessage(errorMessage: String): String = "Failed to generate token: $errorMessage"
    }
}
