package com.bralatro.mcc.api.workers

import androidx.annotation.Keep

/**
 * Every failure path sets failureReason. uid, utcTimestamp and the coordinates are filled only on
 * success.
 */
@Keep
data class HeartbeatJobResult(
    var success: Boolean,
    var failureReason: String? = null,
    var uid: String? = null,
    var utcTimestamp: Long? = null,
    var latitude: Double? = null,
    var longitude: Double? = null
)
