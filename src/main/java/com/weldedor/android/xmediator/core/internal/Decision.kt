/*
 * Holds the list of strings recorded as blocking a decision.
 */
package com.weldedor.android.xmediator.core.internal

internal data class Decision(
    val blockedBy: List<String>,
)
