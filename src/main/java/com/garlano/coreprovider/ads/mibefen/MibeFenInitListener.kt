/*
 * Receives the MibeFen SDK initialization outcome and only logs it at debug level through Timber,
 * including the readable reason on failure; it changes no state and does not retry.
 */
package com.garlano.coreprovider.ads.mibefen

import com.mibefen.sdk.engine.InitializationFailureReason
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import timber.log.Timber

internal class MibeFenInitListener : OnMibeFenInitializationCompleteListener {
    override fun onSuccess() {
        Timber.d("MibeFen initialize success")
    }

    override fun onFailure(reason: InitializationFailureReason) {
        Timber.d("MibeFen initialize failure: ${reason.readableHumanReason}")
    }
}
