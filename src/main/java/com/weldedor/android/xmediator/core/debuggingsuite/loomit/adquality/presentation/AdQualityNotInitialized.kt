/*
 * Placeholder contract whose flow always holds NotInitialized, because nothing writes its state;
 * clearing it does nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class AdQualityNotInitialized : AdQualityContract {

    private val state = MutableStateFlow<AdQualityUI>(AdQualityUI.NotInitialized)
    override val adQualityUI: Flow<AdQualityUI> = state

    override fun onCleared() = Unit
}
