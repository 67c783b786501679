/*
 * Holds the show arguments so that a later invoke forwards them unchanged to native.performShow,
 * suspending until it returns.
 */
package com.drabenex.xmediator.core.api

import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration

internal class NativeShowBlock(
    private val native: Native,
    private val group: ViewGroup,
    private val configuration: NativeRenderConfiguration,
    private val tag: String,
    private val enabled: Boolean
) {
    suspend operator fun invoke() {
        native.performShow(group, configuration, tag, enabled)
    }
}
