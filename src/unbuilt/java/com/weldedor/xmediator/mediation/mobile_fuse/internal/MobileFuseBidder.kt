/*
 * Supplies a MobileFuse bidding token as server bid params and reuses the stored response once it
 * has one. setContext must run before the first fetch, or the fetch ends with a MISSING_CONTEXT
 * request error. The fetch turns the SDK's callback-based token provider into a suspend call
 * through wrapCallback, which hands BidTokenListener the continuation to resume.
 */
package com.weldedor.xmediator.mediation.mobile_fuse.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.value
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.internal.MobileFuseBiddingTokenProvider
import com.mobilefuse.sdk.internal.MobileFuseBiddingTokenRequest
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * Because this is an object, its context and cached response are process-wide and shared by every
 * caller.
 */
internal object MobileFuseBidder : ServerBidderAdapter {
    private var appContext: Context? = null
    private var activityRef: WeakReference<Activity>?= null
    private var cachedResponse: ServerBidderAdapterResponse? = null

    /**
     * Once cachedResponse holds a value, the token provider is not asked again. Until then each
     * call fetches, and whatever token.value yields from that result is stored.
     */
    override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
        XMediatorLogger.debug(Category.MobileFuse) { "Getting server params" }
        val previousToken = cachedResponse
        if (previousToken != null) {
            XMediatorLogger.debug(Category.MobileFuse) { "Using cached token: ${previousToken.serverParams["buyer_uid"]}" }
            return previousToken.success()
        }
        val token = fetchBiddingToken()
        cachedResponse = token.value
        return token
    }

    /**
     * Each call replaces both references. If the WeakReference has been cleared by fetch time,
     * appContext is used instead.
     */
    fun setContext(context: Context, activity: WeakReference<Activity>) {
        XMediatorLogger.debug(Category.MobileFuse) { "Updating context" }
        appContext = context
        activityRef = activity
    }

    private suspend fun fetchBiddingToken(): Either<AdapterLoadError, ServerBidderAdapterResponse> =
        wrapCallback(coroutineContext) { it.bidTokenRequest() }

    private fun SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>.bidTokenRequest() {
        XMediatorLogger.debug(Category.MobileFuse) { "Generating bidding token" }
        val biddingTokenRequest = MobileFuseBiddingTokenRequest(
            MobileFuse.getPrivacyPreferences(),
            MobileFuseSettings.isTestMode()
        )
        // Prefer the current activity, fall back to the application context
        val context = activityRef?.get() ?: appContext
        // Resuming and returning here keeps getToken from running without a context. The caller
        // gets an Either error instead of a call that never resumes.
        if (context == null) {
            this.resume(AdapterLoadError.RequestFailed(code = "MISSING_CONTEXT").error())
            return
        }
        MobileFuseBiddingTokenProvider.getToken(biddingTokenRequest, context, BidTokenListener(this))
    }
}
