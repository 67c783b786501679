/*
 * Contract for any source of ad-quality panel state, with a cleanup hook.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import kotlinx.coroutines.flow.Flow

internal interface AdQualityContract {
    val adQualityUI: Flow<AdQualityUI>
    fun onCleared()
}
