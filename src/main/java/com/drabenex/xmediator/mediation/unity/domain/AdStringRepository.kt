/*
 * Contract for fetching an ad string from a URL asynchronously, with cancellation.
 */
package com.drabenex.xmediator.mediation.unity.domain

interface AdStringRepository {
    fun load(url: String, callback: (Result<String>) -> Unit)
    fun cancel()
}
