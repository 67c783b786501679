/*
 * Caches a bidder token fetched through an injectable function, which defaults to the Facebook
 * SDK's BidderTokenProvider. Until setApplicationContext has been called, getBidderToken returns
 * null without fetching. A non-null token is reused from then on, while a null result is stored
 * and fetched again on the next call.
 */
package com.drabenex.xmediator.mediation.facebook.utils

import android.content.Context
import com.facebook.ads.BidderTokenProvider
import java.util.concurrent.atomic.AtomicReference

class BidderTokenProviderCache(
    private val getBidderToken: (context: Context) -> String? = BidderTokenProvider::getBidderToken
) {

    private var applicationContext: Context? = null
    private val cachedToken = AtomicReference<String?>(null)

    suspend fun getBidderToken(): String? {
        val context = applicationContext ?: return null
        val cachedToken = cachedToken.get()

        val bidderToken = cachedToken ?: getBidderToken(context)
        this.cachedToken.set(bidderToken)
        return bidderToken
    }

    fun setApplicationContext(applicationContext: Context) {
        this.applicationContext = applicationContext
    }
}
