/*
 * Callback pair reporting when an alert event starts and ends, with type.
 */
package com.bralatro.mcc.api

import com.bralatro.mcc.api.types.AlertEvent

interface AlertCollectorListener {
    fun alertEventStarted(event: AlertEvent?, alertType: Int)
    fun alertEventEnded(event: AlertEvent?, alertType: Int, queueImmediately: Boolean)
}
