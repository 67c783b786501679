/*
 * Immutable snapshot of app visibility, ready partners, memory readings and last exit reason; most
 * fields nullable.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AppStatus(
    val visibility: String,
    val readyPartners: List<String>?,
    val memoryAppUsage: Int?,
    val memoryAppFree: Int?,
    val memoryAppThreshold: Int?,
    val lastExitReason: String?,
)
