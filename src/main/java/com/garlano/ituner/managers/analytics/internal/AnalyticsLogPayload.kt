/*
 * One event name plus its optional Bundle of parameters, or null.
 */
package com.garlano.ituner.managers.analytics.internal

import android.os.Bundle

data class AnalyticsLogPayload(
    val eventName: String,
    val params: Bundle?,
)
