/*
 * Reads the session's current mediation result and passes it to the callback when one exists. If
 * the result is still null, run does nothing and does not retry.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class ResultDeliveryCoroutine(
    private val holder: MediationSession,
    private val callback: (MediationResult) -> Unit
) {
    private fun forwardResult(callback: (MediationResult) -> Unit, result: MediationResult) {
        callback(result)
    }

    fun run() {
        val result = holder.state.mediationResult
        if (result != null) {
            forwardResult(callback, result)
        }
    }
}
