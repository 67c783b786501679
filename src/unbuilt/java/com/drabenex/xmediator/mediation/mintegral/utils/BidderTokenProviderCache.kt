/*
 * Fetches a Mintegral bidder token once a context has been set and keeps it, so later fetches
 * reuse the stored value.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import android.content.Context

import com.mbridge.msdk.mbbid.out.BidManager

import java.util.concurrent.atomic.AtomicReference

/**
 * The token source can be injected and defaults to the SDK's buyer UID lookup.
 */
internal class BidderTokenProviderCache(
    private val getBidderToken: (Context) -> String = BidManager::getBuyerUid
) {
    private val cachedToken = AtomicReference<String?>()
    private var context: Context? = null

    fun setContext(applicationContext: Context) {
        this.context = applicationContext
    }

    suspend fun fetchToken(): String? {
        // Until setContext has run, this returns null without touching the cache.
        val tokenContext = context ?: return null
        val bidderToken = cachedToken.get() ?: getBidderToken(tokenContext)
        cachedToken.set(bidderToken)
        return bidderToken
    }
}
