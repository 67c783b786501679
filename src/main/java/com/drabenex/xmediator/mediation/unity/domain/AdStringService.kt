/*
 * Service contract for loading an ad string by URL, which can be cancelled.
 */
package com.drabenex.xmediator.mediation.unity.domain

interface AdStringService {
    fun load(url: String, callback: (Result<String>) -> Unit)
    fun cancel()
}
