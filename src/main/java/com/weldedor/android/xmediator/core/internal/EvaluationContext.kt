/*
 * Groups a timestamp, a session id and a rolling-window duration limit into one immutable value.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Date
import kotlin.time.Duration

internal data class EvaluationContext(
    val now: Date,
    val sessionId: String,
    val rollingWindowLimit: Duration
)
